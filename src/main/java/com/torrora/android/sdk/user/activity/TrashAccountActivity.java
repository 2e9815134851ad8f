/*
 * Shows a two-step screen, a tip and then a confirmation, in one container. Each fragment is built
 * once on first use and kept in a field. Confirming on the tip shows the confirmation, and
 * cancelling there or the confirmation's callback finishes the activity. showFragment hides the
 * current fragment and adds or shows the next one, so both stay added when switched.
 */
package com.torrora.android.sdk.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.base.BaseActivity;

import app.account.ui.TrashAccountTipFragment;
import app.account.ui.TrashAccountConfirmFragment;

public class TrashAccountActivity extends BaseActivity {

    public String logTag = "QGTrashAccountActivity";
    private Fragment currentFragment;
    private Fragment tipFragment;
    private Fragment confirmFragment;

    private Fragment getConfirmFragment(){
        if (confirmFragment == null){
            confirmFragment = new TrashAccountConfirmFragment(() -> finish());
        }
        return confirmFragment;
    }

    private Fragment getTipFragment(){
        if (tipFragment == null){
            tipFragment = new TrashAccountTipFragment(new TrashAccountTipFragment.Listener() {
                @Override
                public void onConfirm() {
                    showFragment(getConfirmFragment());
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
        return tipFragment;
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, TrashAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * currentFragment decides the case. With none yet, the fragment is added or shown alone. With
     * a different one, that one is hidden first. With the same one, nothing is committed. Example:
     * with the tip showing and confirm chosen, the tip is hidden and the confirmation added.
     */
    private void showFragment(Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null && currentFragment != fragment){
            // isAdded tells whether the fragment was put in the container earlier, in which case
            // it is only shown again.
            if (!fragment.isAdded()){
                transaction.hide(currentFragment).add(R.id.qg_main_content, fragment);
            }else {
                transaction.hide(currentFragment).show(fragment);
            }
            transaction.commit();
            currentFragment = fragment;
        }else if (currentFragment == null){
            currentFragment = fragment;
            if (!fragment.isAdded()){
                transaction.add(R.id.qg_main_content, fragment);
            }else {
                transaction.show(fragment);
            }
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments take their listeners in the constructor and cannot be restored, so a
        // recreated screen starts again at the tip.
        super.onCreate(null);
        setContentView(R.layout.qg_activity_main);
        showFragment(getTipFragment());
    }
}
