package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import checkitem.DataItem
import com.torrora.android.sdk.base.BaseActivity

/**
 * DMA consent options: one checkbox row per option. Each change is kept at once in
 * SharedPreferences, which also gives the checked state the next time the options are built.
 */
open class DMAOptionUserCenterActivity : BaseActivity() {
    companion object {
        private const val PREFS_NAME = "qg_dma_options"
        private const val EXTRA_OPTIONS = "options"

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(optionsIntent(activity, DMAOptionUserCenterActivity::class.java))
        }

        /**
         * The options travel to the screen as Parcelables, with their kept checked state.
         */
        @JvmStatic
        fun optionsIntent(activity: Activity, screen: Class<out Activity>): Intent {
            val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val options = arrayListOf(
                DataItem(1, "Ad storage", "Store cookies or device identifiers for advertising"),
                DataItem(2, "Ad user data", "Send user data for advertising purposes"),
                DataItem(3, "Ad personalization", "Show personalized advertising"),
                DataItem(4, "Analytics storage", "Store data for analytics")
            )
            options.forEach { it.checked = prefs.getBoolean(key(it), false) }
            return Intent(activity, screen).putParcelableArrayListExtra(EXTRA_OPTIONS, options)
        }

        private fun key(item: DataItem): String = "dma_${item.id}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        @Suppress("DEPRECATION")
        val options = intent.getParcelableArrayListExtra<DataItem>(EXTRA_OPTIONS) ?: arrayListOf()
        val list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        list.setPadding(32, 32, 32, 32)
        for (item in options) {
            val box = CheckBox(this)
            box.text = item.title
            box.isChecked = item.checked
            box.setOnCheckedChangeListener { _, checked ->
                item.checked = checked
                prefs.edit().putBoolean(key(item), checked).apply()
            }
            val description = TextView(this)
            description.text = if (item.subDescription.isEmpty()) item.description else "${item.description}\n${item.subDescription}"
            list.addView(box)
            list.addView(description)
        }
        val scroll = ScrollView(this)
        scroll.addView(list)
        setContentView(scroll)
    }
}
