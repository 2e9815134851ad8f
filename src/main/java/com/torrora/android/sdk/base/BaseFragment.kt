package com.torrora.android.sdk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the SDK's fragments. A subclass either builds its own view in onCreateView, or names a
 * layout in getLayoutId and fills it in initView and initData.
 */
open class BaseFragment : Fragment() {

    /** Returns true when the fragment handled back itself. */
    open fun onBackPressed(): Boolean = false

    open fun getLayoutId(): Int = 0

    open fun initView(view: View) {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEventBus(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutId = getLayoutId()
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        val view = inflater.inflate(layoutId, container, false)
        initView(view)
        initData()
        return view
    }

    override fun onDestroy() {
        unregisterEventBus(this)
        super.onDestroy()
    }

    fun showLoading() {
        (activity as? BaseActivity)?.showLoading("")
    }

    fun hideLoading() {
        (activity as? BaseActivity)?.dismissLoading()
    }
}
