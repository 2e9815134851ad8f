/*
 * Runs the email-binding screen, where the user enters a verification code and a password and can
 * ask for a new code. onCreateView inflates the layout and wires the listeners, which also start a
 * 60-second resend countdown. It then builds the AccountInputPanel, whose fields onStart clears.
 * Submitting, resending and closing are all handed to the BindEmailCallback, so setCallback and
 * setEmail must be called before the user interacts. The back key, the exit button and onDestroy
 * each cancel the countdown.
 */
package app.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.base.BaseFragment;

import account.ui.AccountInputPanel;
import app.usercenter.BindEmailCallback;

public class BindEmailFragment extends BaseFragment {


    private View rootView = null;
    private AccountInputPanel inputPanel = null;

    private TextView submitButton = null;

    private TextView resendButton = null;
    private String email = "";

    private BindEmailCallback callback = null;

    /**
     * Holds the latest resend countdown. Only one runs at a time, because the resend button stays
     * disabled until the previous countdown finishes.
     */
    private CountDownTimer resendTimer = null;

    private void findViews(){
        submitButton = rootView.findViewById(R.id.tv_submit);
        resendButton = rootView.findViewById(R.id.tv_code_resend);
    }

    private void setListeners(){
        // The root view must be focusable and focused to receive the back key through the listener
        // below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode){
                        case KeyEvent.KEYCODE_BACK:
                            callback.onClose();
                            if(resendTimer != null)resendTimer.cancel();
                            // Consuming the key-down event stops back from being handled further.
                            // Other keys and key-up events fall through by returning false.
                            return true;
                    }
                }
                return false;
            }
        });

        rootView.findViewById(R.id.ib_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClose();
                if(resendTimer != null)resendTimer.cancel();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = inputPanel.getCode();
                String password = inputPanel.getPassword();
                boolean hasCode = true;
                if("".equals(code)){
                    hasCode = false;
                }
                // Submit only when both the code and the password are filled in
                if(!("".equals(password)) & hasCode){
                    callback.bindEmail(email,code,password);
                }
            }
        });


        // The countdown starts as soon as the listeners are set, so resend is locked for the first
        // 60 seconds the screen is shown.
        startCountDown(60L);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.sendCode(email,2);
                // The countdown restarts right after the request is handed to the callback, which
                // disables the button again.
                startCountDown(60L);
            }
        });
    }

    private void startCountDown(long second){
        resendButton.setEnabled(false);
        resendButton.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable);
        resendTimer = new CountDownTimer(second*1000,1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by integer division, e.g. 59400 ms remaining displays
                // "59s".
                resendButton.setText(millisUntilFinished/1000+"s");
            }

            @Override
            public void onFinish() {
                resendButton.setText(getActivity().getString(R.string.hw_inputBox_resendCode));
                resendButton.setEnabled(true);
                resendButton.setBackgroundResource(R.drawable.hw_button_send_bg_selector);
            }
        }.start();
    }

    public void setEmail(String email){
        this.email = email;

    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_fragment_bindemail_bind,container,false);
        findViews();
        // setListeners runs before inputPanel exists. This works because the listeners read
        // inputPanel only on click.
        setListeners();
        inputPanel = new AccountInputPanel(getActivity(),rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(resendTimer != null)resendTimer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // inputPanel is created in onCreateView, which runs before onStart, so it is set here.
        // Each return to the screen starts with empty fields.
        inputPanel.clearInputs();
    }

    public void setCallback(BindEmailCallback callback) {
        this.callback = callback;
    }
}
