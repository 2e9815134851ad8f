package app.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrora.android.sdk.base.BaseFragment

/**
 * BasePresenterFragment<V, P>
 * V -> View
 * P -> Presenter
 */
abstract class BasePresenterFragment<V, P : BasePresenter<V>> : BaseFragment() {

    protected lateinit var mPresenter: P

    protected abstract fun createPresenter(): P

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created before super.onCreateView, and again on each view creation, so it exists while
        // the base builds the view.
        mPresenter = createPresenter()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Skipped when onCreateView never ran, since mPresenter is then still unassigned.
        if (this::mPresenter.isInitialized) mPresenter.detach()
    }
}
