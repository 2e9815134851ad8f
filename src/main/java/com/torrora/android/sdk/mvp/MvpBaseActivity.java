/*
 * Base activity that creates its presenter right after the parent onCreate and detaches it after
 * the parent onDestroy, so subclasses only implement createPresenter.
 */
package com.torrora.android.sdk.mvp;

import android.os.Bundle;

import com.torrora.android.sdk.base.BaseActivity;

import app.mvp.BasePresenter;

public abstract class MvpBaseActivity<P extends BasePresenter> extends BaseActivity {
    protected P presenter;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips detaching when createPresenter returned null.
        if (presenter != null) {
            presenter.detach();
        }
    }
}
