package util

import android.content.Context
import com.torrora.android.sdk.http.bean.InitData
import udek.ConfigManager

/**
 * Feature switches: a feature is on when the game's init data lists its name.
 */
object FeatureUtils {
    @JvmStatic
    fun isEnabled(config: InitData, feature: String): Boolean = config.features?.contains(feature) == true

    /** The same check against the init data loaded for the running game. */
    @JvmStatic
    fun isEnabled(context: Context, feature: String): Boolean = isEnabled(ConfigManager.config(), feature)
}
