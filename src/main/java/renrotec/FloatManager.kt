/*
 * Keeps a registry of floating windows keyed by tag, where a null tag means "default". createFloat
 * first checks whether the tag is already taken. If it is, the clash is reported through both
 * callback styles on the config and through the logger. Otherwise the window is built, and it
 * joins the map only once its create callback reports success. The remaining methods look a window
 * up by tag and then change its visibility, drop it from the map, or dismiss it.
 */
package renrotec

import android.content.Context
import android.view.View

import data.FloatConfig

import java.util.concurrent.ConcurrentHashMap

import com.garvevio.opensdk.util.Logger

object FloatManager {

    private val floatMap = ConcurrentHashMap<String, FloatWindow>()

    fun getFloatMap() = floatMap

    private fun String?.tagOrDefault() = this ?: "default"

    fun createFloat(context: Context, config: FloatConfig) {
        if (!checkTagExists(config)) {
            //创建悬浮窗
            FloatWindow(context, config).apply {
                createWindow(object : FloatWindow.CreateCallback {
                    override fun onComplete(success: Boolean) {
                        if (success) {
                            // Only a successful window takes its tag. The !! holds because
                            // checkTagExists has already written the defaulted tag into the
                            // config.
                            floatMap[config.floatTag!!] = this@apply
                        }
                    }
                })
            }
        } else {
            val errMsg = "Tag exception. You need to set different RenroTec tag."
            config.callbacks?.createdResult(false, errMsg, null)
            config.floatCallbacks?.builder?.createdResult?.invoke(false, errMsg, null)
            Logger.error(errMsg)
        }
    }

    private fun checkTagExists(config: FloatConfig): Boolean {
        // Stores the defaulted tag back into the config, so a null tag becomes "default" for both
        // this check and the later map key.
        config.floatTag = config.floatTag.tagOrDefault()
        return floatMap.containsKey(config.floatTag!!)
    }

    /**
     * @param isShow  是否显示。true,显示; false,隐藏。
     * @param needShow 是否设置标签为需要显示，默认取浮窗配置中的值，无浮窗时为true
     * @param tag     浮窗标识。
     */
    fun setVisible(isShow: Boolean, tag: String? = null, needShow: Boolean = get(tag)?.config?.needShow ?: true): Unit? {
        // When no window exists for the tag, nothing is changed and the call returns null. In that
        // case needShow also falls back to true.
        return get(tag)?.run {
            setVisible(if (isShow) View.VISIBLE else View.GONE, needShow)
        }
    }

    /**
     * 获取悬浮窗
     *
     * @param tag 标识
     */
    fun get(tag: String?): FloatWindow? {
        return floatMap[tag.tagOrDefault()]
    }

    /**
     * 移除浮窗
     *
     * @param floatTag 浮窗标识
     */
    fun remove(floatTag: String?): FloatWindow? {
        return floatMap.remove(floatTag.tagOrDefault())
    }

    /**
     * @param tag 浮窗标识。
     * @param force 为true，则表示删除浮窗；为false 则表示移除浮窗。
     */
    fun dismiss(tag: String?, force: Boolean): Unit? {
        // Returns null when no window has this tag.
        return get(tag)?.run {
            if (force) remove(true)
            else exit()
        }
    }
}
