package com.torrora.android.sdk.switchaccount;

import app.auth.ResetPasswordFragment;
import app.auth.SendCodeFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.AutoDismissDialog;

import bus.EventBus;

import callback.SwitchAccountNotifier;

import com.torrora.android.sdk.QGSdkManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.mvp.MvpBaseActivity;

import app.usercenter.BaseLoginFragment;
import app.usercenter.ResetPasswordListener;
import app.usercenter.UserCenterEntry;
import app.usercenter.LoginCallback;

import message.DialogHelper;

import user.UserManager;

import presenter.SwitchAccountPresenter;

import org.json.JSONObject;

import login.LoginFragment;

import event.EventMessage;

import udek.ConfigManager;

/**
 * Hosts the account-switch login in one fragment container. Each screen goes onto the back stack,
 * and the outcome is reported through SwitchAccountNotifier and QGSdkManager.
 */
public class SwitchAccountActivity extends MvpBaseActivity <SwitchAccountPresenter> implements SwitchAccountPresenter.View, ResetPasswordListener, LoginCallback {

    private final String tagLogin = "TAG_Login";
    private final String tagResetOne = "TAG_Reset_ONE";
    private final String tagResetTwo = "TAG_Reset_TWO";
    private ResetPasswordFragment resetTwoFragment;

    public static void start(Activity context) {
        Intent intent = new Intent(context, SwitchAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * A drawable named sdk_login_bg in the app package replaces the layout background.
     * getIdentifier returns 0 when no such resource exists, and then the layout default stays.
     */
    private void applyLoginBackground(){
        int resId = getResources().getIdentifier("sdk_login_bg", "drawable", getPackageName());
        if (resId != 0){
            findViewById(R.id.ll_bg).setBackgroundResource(resId);
        }
    }

    @Override
    public void onLoginSuccess() {
        Log.d("QGSwitchAccountAct", "account login success");
        //check role
        handleLoginRole();
    }

    @Override
    public void onLoginFailed(String msg) {
        dismissLoadingDelayed();
        Log.w("QGSwitchAccountAct", "account login fail "+msg);
        DialogHelper.INSTANCE.showError(this, msg);
        EventBus.getInstance().post(new EventMessage("action.login_failed"));
    }

    @Override
    public void onSkipped() {

    }

    @Override
    public void onCancelled() {

    }

    /**
     * Reached only from onLoginSuccess. Login types other than the four listed also have the
     * indicator dismissed at once.
     */
    private void handleLoginRole(){
        Log.d("QGSwitchAccountAct", "loginRole");
        dismissLoadingDelayed();
        int role = UserManager.getInstance().getCurrentLogin().getType();
        // these login types keep the loading indicator until the game is entered
        if (role != 11 && role != 14 && role != 16 && role != 17){
            dismissLoading();
        }
        enterGame();
    }

    private Fragment currentFragment(){
        return getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to whichever fragment is in qg_main_content, so the fragment that started the
        // request must still be showing.
        currentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_activity_main);
        applyLoginBackground();
        showFragment(getLoginFragment(), tagLogin);
    }

    @Override
    protected void onStop(){
        dismissLoading();
        super.onStop();
    }

    @Override
    public SwitchAccountPresenter createPresenter() {
        return new SwitchAccountPresenter(this);
    }

    public void enterGame(){
        Log.d("QGSwitchAccountAct", "enterGame");
        // Logging in again as the uid that is already current counts as a failure. Listeners get
        // login_failed and onFailed, and the activity stays open so another account can be tried.
        if (presenter.getUid().equals(ConfigManager.INSTANCE.getCurrentUser().getUid())) {
            Log.d("QGSwitchAccountAct", "The new user is the current user");
            showToast(R.string.hw_user_has_logged);
            EventBus.getInstance().post(new EventMessage("action.login_failed"));
            presenter.handleLoginResult((JSONObject) null);
            SwitchAccountNotifier.INSTANCE.onFailed("The user has logged in");
        }else{
            // The SDK switches to the new user before it is saved and before listeners hear of
            // success. finish() runs only after every listener has been notified.
            QGSdkManager.getInstance().switchUser(QGSdkManager.getInstance().getUserInfo());
            presenter.saveUser();
            SwitchAccountNotifier.INSTANCE.onSuccess();

            QGUserHolder quickgameUser = new QGUserHolder();
            quickgameUser.setStateCode(1);
            QGSdkManager.getInstance().notifyLoginResult(quickgameUser);

            finish();
        }
    }

    @Override
    public void showResetOneFragment() {
        showFragment(getResetOneFragment(), tagResetOne);
    }

    @Override
    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void exitActivity() {
        // Pops one screen only when more than one is stacked. Cancel is reported and the activity
        // closes either way.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        SwitchAccountNotifier.INSTANCE.onCancel();
        finish();
    }

    @Override
    public void showLoginFragment(int role) {
        // A new login fragment is built each time, unlike getLoginFragment, which reuses one found
        // by tag.
        BaseLoginFragment loginFragment = UserCenterEntry.INSTANCE.newLoginFragment();
        loginFragment.attach(this);
        showFragment(loginFragment, tagLogin);
    }

    /**
     * Each screen replaces the container and is added to the back stack, so popFragment returns to
     * the previous one.
     */
    public void showFragment(Fragment fragment, String tag){
        Log.d("QGSwitchAccountAct", fragment.getClass().getName());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.qg_main_content, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        try {
            // This allows a commit after state is saved, for example from a network callback, at
            // the cost of the change being lost on restore. A failed commit is only logged.
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.e("QGSwitchAccountAct", "commit fragment ex " + ex.getMessage());
        }
    }

    @Override
    public void showError(String msg) {
        DialogHelper.INSTANCE.showError(this, msg);
    }

    public BaseFragment getLoginFragment() {
        BaseLoginFragment loginFragment = (BaseLoginFragment) getSupportFragmentManager().findFragmentByTag(tagLogin);
        // Only a newly created fragment gets attach(this). One found by tag is returned as it is.
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.attach(this);
        }
        return loginFragment;
    }

    public BaseFragment getResetOneFragment() {
        SendCodeFragment resetOneFragment = (SendCodeFragment) getSupportFragmentManager().findFragmentByTag(tagResetOne);
        if (resetOneFragment == null) {
            resetOneFragment = new SendCodeFragment();
        }
        return resetOneFragment;
    }

    public ResetPasswordFragment getResetTwoFragment(){
        // Also keeps the result in resetTwoFragment, which the dialog callback in onSendCodeResult
        // reuses.
        resetTwoFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(tagResetTwo);
        if (resetTwoFragment == null){
            resetTwoFragment = new ResetPasswordFragment();
        }
        return resetTwoFragment;
    }


    @Override
    public void sendEmailCode(String tag, int accountType) {
        showLoading(getString(R.string.hw_msg_email_code));
        presenter.sendEmailCode(tag, accountType);
    }

    @Override
    public void onEmailCodeFailed(String account, int tag, String msg) {
        dismissLoadingDelayed();
        EventBus.getInstance().post(new EventMessage("send_code.failed", msg));
        DialogHelper.INSTANCE.showError(this, msg);
    }

    @Override
    public void loginWithPassword(String account, String password) {
        showLoading(getString(R.string.hw_msg_login));
        presenter.loginWithPassword(account, password);
    }

    @Override
    public void loginWithCode(String account, String code, String tag, String pwd, String pwdConfig) {
        showLoading(getString(R.string.hw_msg_login));
        presenter.loginWithCode(pwdConfig, account, code, tag, pwd);
    }

    @Override
    public void submitRegistration(String account, String tag, String password) {
        showLoading(getString(R.string.hw_msg_committing));
        presenter.register(account, tag, password);
    }


    @Override
    public void resendCode() {
        showLoading("");
        presenter.resendCode();
    }

    @Override
    public void onSendCodeResult(String account, int tag) {
        dismissLoadingDelayed();

        // The success event is posted for every tag. Only tags 2 and 4 also show a confirmation
        // dialog.
        EventBus.getInstance().post(new EventMessage("send_code.success"));
        switch (tag) {
            case 2:
                try {
                    dismissLoading();
                    AutoDismissDialog dialog = AutoDismissDialog.newInstance();
                    dialog.setDismissCallback(new AutoDismissDialog.DismissCallback() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogHelper.INSTANCE.showError(this, ex.getMessage());
                }
                break;
            case 4:
                try {
                    // If the reset-password screen is already showing, only the confirmation
                    // appears and the loading indicator is left alone. Otherwise that screen opens
                    // with the account after the dialog is dismissed.
                    if (currentFragment() instanceof ResetPasswordFragment) {
                        AutoDismissDialog dialog = AutoDismissDialog.newInstance();
                        dialog.show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                    } else {
                        dismissLoading();
                        AutoDismissDialog dialog = AutoDismissDialog.newInstance();
                        dialog.setDismissCallback(new AutoDismissDialog.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                resetTwoFragment = getResetTwoFragment();
                                resetTwoFragment.setAccount(account);
                                showFragment(resetTwoFragment, tagResetTwo);
                            }
                        });
                        dialog.show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogHelper.INSTANCE.showError(this, ex.getMessage());
                }
                break;
            default:
                break;
        }
    }
}
