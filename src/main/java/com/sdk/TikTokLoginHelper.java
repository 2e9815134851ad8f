/*
 * Runs a TikTok sign-in in its own activity and hands the outcome back to the caller as an
 * activity result. onCreate gives LoginFlow the AuthApi and this activity, and the authorization
 * response that later arrives through onNewIntent goes to the same flow. The flow's listener ends
 * the activity: success returns the access token and code verifier, failure returns the message,
 * and the cancel that carries a message returns a cancel.
 */
package com.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.base.BaseActivity;
import com.tiktok.open.sdk.auth.AuthApi;

import oauth.LoginListener;
import oauth.LoginFlow;

public class TikTokLoginHelper extends BaseActivity {

    public static void start(Activity context){
        Intent intent = new Intent(context, TikTokLoginHelper.class);
        // The result reaches the caller's onActivityResult under this request code.
        context.startActivityForResult(intent, 20240118);
    }

    private final LoginFlow loginFlow = new LoginFlow(new LoginListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onFailed(String errCode, String msg) {
            finishWithFail(msg);
        }

        @Override
        public void onSuccess(String state, String code, String accessToken, String codeVerifier, String scopes) {
            finishWithOK(new Intent().putExtra("Access_Token", accessToken).putExtra("Code_Verifier", codeVerifier));
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onCancelled(String errMsg) {
            finishWithCancel();
        }
    });

    private AuthApi authApi = new AuthApi(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qg_activity_main);

        loginFlow.init(authApi, this);
    }

    /** Get authorization response */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loginFlow.handleIntent(authApi, intent);
    }
}
