/*
 * Hosts the account-switch screen: login, registration, password-reset and invite-code fragments
 * take turns in one container, and requests go to SwitchAccountPresenter. Listener callbacks show
 * a loading message and call the presenter. The View methods, such as onSendCodeResult, showError
 * and onResetPasswordSuccess, dismiss loading, show errors or push the next fragment. After a
 * login, enterGame compares the new uid with the stored user. It rejects a repeat, and otherwise
 * switches, saves and greets before the screen closes. Outcomes are reported to
 * SwitchAccountNotifier.
 */
package com.torrora.android.sdk.switchaccount;

import app.auth.EmailLoginFragment;
import app.auth.InviteCodeFragment;
import app.auth.RegisterFragment;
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
import app.dialog.LoginSuccessDialog;

import org.greenrobot.eventbus.EventBus;

import callback.SwitchAccountNotifier;

import com.torrora.android.sdk.QGSdkManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.mvp.MvpBaseActivity;

import app.usercenter.BaseLoginFragment;
import app.usercenter.InviteCodeListener;
import app.usercenter.RegisterListener;
import app.usercenter.ResetPasswordListener;
import app.usercenter.UserCenterEntry;
import app.usercenter.LoginCallback;

import util.DialogHelper;

import user.UserManager;

import presenter.SwitchAccountPresenter;

import event.EventMessage;

import udek.ConfigManager;

public class SwitchAccountActivity extends MvpBaseActivity <SwitchAccountPresenter> implements SwitchAccountPresenter.View, ResetPasswordListener, LoginCallback, RegisterListener, InviteCodeListener {

    /**
     * These tags name fragments in the manager, so the getters below can find an instance already
     * on the back stack and reuse it instead of building a new one.
     */
    private final String tagLogin = "TAG_Login";
    private final String tagResetOne = "TAG_Reset_ONE";
    private final String tagResetTwo = "TAG_Reset_TWO";
    /**
     * getResetTwoFragment sets this on every call, so it refers to the instance most recently
     * fetched or created.
     */
    private ResetPasswordFragment resetTwoFragment;

    public static void start(Activity context) {
        Intent intent = new Intent(context, SwitchAccountActivity.class);
        context.startActivity(intent);
    }

    private void applyLoginBackground(){
        // The drawable is looked up by name at runtime, so a host app can supply sdk_login_bg.
        // getIdentifier returns 0 when no such resource exists, and the layout's own background
        // then stays.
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
        // Besides the dialog, subscribers on the default EventBus get action.login_failed, the
        // same event enterGame posts when the same user logs in again.
        EventBus.getDefault().post(new EventMessage("action.login_failed"));
    }

    @Override
    public void onSkipped() {

    }

    @Override
    public void onCancelled() {

    }

    private void handleLoginRole(){
        Log.d("QGSwitchAccountAct", "loginRole");
        // dismissLoadingDelayed runs for every login type. The check below adds an immediate
        // dismissal for every type except 11, 14, 16 and 17.
        dismissLoadingDelayed();
        int loginType = UserManager.getInstance().getCurrentLogin().getType();
        // these login types keep the loading indicator until the game is entered
        if (loginType != 11 && loginType != 14 && loginType != 16 && loginType != 17){
            dismissLoading();
        }
        enterGame();
    }

    private Fragment currentFragment(){
        // Returns the fragment now in qg_main_content, which after showFragment is the one most
        // recently shown.
        return getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities launched by a fragment are forwarded to whichever fragment
        // currently fills the container.
        currentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_activity_main);
        applyLoginBackground();
        // The first screen is the email login. showFragment puts it on the back stack too, so with
        // only it showing the back stack holds one entry.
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
        // A repeated login is detected by uid: if stored user data exists and its uid equals the
        // presenter's uid, the login is reported as a failure. With no stored user data the switch
        // path runs.
        if (ConfigManager.INSTANCE.userData() != null && presenter.getUid().equals(ConfigManager.INSTANCE.userData().getUid())) {
            Log.d("QGSwitchAccountAct", "The new user is the current user");
            showToast(R.string.hw_user_has_logged);
            EventBus.getDefault().post(new EventMessage("action.login_failed"));
            presenter.handleLoginResult(null);
            SwitchAccountNotifier.INSTANCE.onFailed("The user has logged in");
        }else{
            // The SDK manager switches to its current user info and the presenter saves the user.
            // Listeners of SwitchAccountNotifier then hear of success before the login result is
            // sent to the SDK manager.
            QGSdkManager.getInstance().switchUser(QGSdkManager.getInstance().getUserInfo());
            presenter.saveUser();
            SwitchAccountNotifier.INSTANCE.onSuccess();

            QGUserHolder userHolder = new QGUserHolder();
            userHolder.setStateCode(1);
            QGSdkManager.getInstance().notifyLoginResult(userHolder);

            // The greeting closes itself after a second, and the activity with it.
            LoginSuccessDialog dialog = LoginSuccessDialog.newInstance(1, ConfigManager.INSTANCE.userData().getUsername());
            dialog.setDismissListener(d -> finish());
            dialog.show(getSupportFragmentManager(), "login_success");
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
        // Example: with login alone the back stack holds one entry and nothing is popped. With
        // login plus a reset screen it holds two, and one is popped. Either way the cancel is
        // reported and the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        SwitchAccountNotifier.INSTANCE.onCancel();
        finish();
    }

    @Override
    public void showLoginFragment(int role) {
        // role is not used. Each call builds a new login fragment from UserCenterEntry and
        // attaches this activity, rather than reusing the one tagged tagLogin.
        BaseLoginFragment loginFragment = UserCenterEntry.INSTANCE.newFragment();
        loginFragment.attach(this);
        showFragment(loginFragment, tagLogin);
    }

    public void showFragment(Fragment fragment, String tag){
        Log.d("QGSwitchAccountAct", fragment.getClass().getName());
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every fragment replaces the one in the container and goes on the back stack, so
        // popFragment returns to the previous screen. commitAllowingStateLoss lets the commit go
        // through after the state is saved, where commit would throw. Any other exception is only
        // logged, and the fragment is not shown.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.qg_main_content, fragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.e("QGSwitchAccountAct", "commit fragment ex " + ex.getMessage());
        }
    }

    @Override
    public void showError(String msg) {
        dismissLoadingDelayed();
        DialogHelper.INSTANCE.showError(this, msg);
    }

    public BaseFragment getLoginFragment() {
        // Reuses a login fragment already registered under tagLogin. Otherwise it creates an email
        // login fragment and attaches this activity to it.
        BaseLoginFragment loginFragment = (BaseLoginFragment) getSupportFragmentManager().findFragmentByTag(tagLogin);
        if (loginFragment == null) {
            loginFragment = new EmailLoginFragment();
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
        resetTwoFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(tagResetTwo);
        if (resetTwoFragment == null){
            resetTwoFragment = new ResetPasswordFragment();
        }
        return resetTwoFragment;
    }


    @Override
    public void sendEmailCode(String email, int type) {
        // sendCode, requestCode and requestEmailCode all end here: the loading message is shown
        // before the presenter is asked for the code.
        showLoading(getString(R.string.hw_msg_email_code));
        presenter.sendEmailCode(email, type);
    }

    @Override
    public void onEmailCodeFailed(String account, int type, String msg) {
        dismissLoadingDelayed();
        EventBus.getDefault().post(new EventMessage("send_code.failed", msg));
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
        // The presenter takes pwdConfig first; the other four arguments keep their order.
        presenter.loginWithCode(pwdConfig, account, code, tag, pwd);
    }

    @Override
    public void submitRegistration(String account, String code, String password) {
        showLoading(getString(R.string.hw_msg_committing));
        presenter.register(account, code, password);
    }


    @Override
    public void resendCode() {
        showLoading("");
        presenter.resendCode();
    }

    @Override
    public void onSendCodeResult(String account, int type) {
        dismissLoadingDelayed();

        // The success event is posted for every type. Only types 2 and 4 also show a confirmation
        // dialog.
        EventBus.getDefault().post(new EventMessage("send_code.success"));
        // Example: type 4 from the send-code screen shows the dialog, and dismissing it pushes a
        // ResetPasswordFragment for that account. Type 4 while the reset screen is already showing
        // only shows the dialog.
        switch (type) {
            case 2:
                try {
                    dismissLoading();
                    AutoDismissDialog dialog = AutoDismissDialog.newInstance();
                    dialog.setDismissCallback(new AutoDismissDialog.DismissCallback() {
                        @Override
                        public void onDismissed() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                } catch (Exception ex) {
                    // A failure while showing the dialog is printed and shown as an error dialog
                    // instead.
                    ex.printStackTrace();
                    DialogHelper.INSTANCE.showError(this, ex.getMessage());
                }
                break;
            case 4:
                try {
                    // On this path the immediate dismissLoading is skipped; only the delayed
                    // dismissal above runs.
                    if (currentFragment() instanceof ResetPasswordFragment) {
                        AutoDismissDialog dialog = AutoDismissDialog.newInstance();
                        dialog.show(getSupportFragmentManager(), getString(R.string.hw_msg_send_code_successful));
                    } else {
                        dismissLoading();
                        AutoDismissDialog dialog = AutoDismissDialog.newInstance();
                        dialog.setDismissCallback(new AutoDismissDialog.DismissCallback() {
                            @Override
                            public void onDismissed() {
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

    @Override
    public void showRegister() {
        showFragment(new RegisterFragment(), "TAG_Register");
    }

    @Override
    public void login(String email, String password) {
        loginWithPassword(email, password);
    }

    @Override
    public void onForgotPassword() {
        showResetOneFragment();
    }

    // No guest account exists here, so leaving as a guest closes the screen as a cancel.
    @Override
    public void onGuest() {
        exitActivity();
    }

    @Override
    public void sendCode(String email, int type) {
        sendEmailCode(email, type);
    }

    @Override
    public void requestCode(String account, int type) {
        sendEmailCode(account, type);
    }

    @Override
    public void requestEmailCode(String email, int type) {
        sendEmailCode(email, type);
    }

    @Override
    public void onBack() {
        popFragment();
    }

    @Override
    public void backToLogin() {
        popFragment();
    }

    @Override
    public void submitNewPassword(String account, String code, String password) {
        showLoading(getString(R.string.hw_msg_committing));
        presenter.resetPassword(account, code, password);
    }

    @Override
    public void onResetPasswordSuccess() {
        dismissLoadingDelayed();
        // The login screen is pushed on top of the reset screens, which stay on the back stack
        // beneath it.
        showLoginFragment(0);
    }

    @Override
    public void submitRegister(String email, String password, String activateCode, String referralCode) {
        showLoading(getString(R.string.hw_msg_committing));
        // The activation code takes the place submitRegistration gives its code, followed by the
        // password and the referral code.
        presenter.register(email, activateCode, password, referralCode);
    }

    @Override
    public void onNeedInviteCode() {
        dismissLoadingDelayed();
        showFragment(new InviteCodeFragment(), "TAG_Invite_Code");
    }

    @Override
    public void submitInviteCode(String code) {
        presenter.activeInviteCode(code);
    }

    @Override
    public void closePage() {
        popFragment();
    }
}
