/*
 * Shows a brief login-success dialog with the given text and dismisses it about one second after
 * it is shown. newInstance packs the text into the fragment arguments, onCreate reads it back, and
 * onCreateView displays it, shortened if long. Both show overloads post a delayed message to
 * DismissHandler, which dismisses the dialog allowing state loss. onDismiss then forwards to the
 * optional listener.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrora.android.sdk.R;

import java.lang.ref.WeakReference;

/**
 * 登录成功Dialog
 */
public class LoginSuccessDialog extends DialogFragment {

    private TextView userNameView = null;

    private String info;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the dialog.
     */
    public final DismissHandler handler = new DismissHandler(this);

    public static LoginSuccessDialog newInstance(Integer type, String info) {
        LoginSuccessDialog dialog = new LoginSuccessDialog();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("info", info);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.QGTransparent);

        Bundle arguments = getArguments();
        if (arguments != null) {
            info = arguments.getString("info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_dialog_prompt_login_success,container);
        userNameView = view.findViewById(R.id.tv_userName);
        // info must be non-null here. Text of 15 or more characters is cut to its first 15 plus an
        // ellipsis, so 18 characters show as 15 and "...".
        String shownInfo = info.length() >= 15 ? info.substring(0,15) + "..." : info;
        userNameView.setText(shownInfo);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener == null)return;
        dismissListener.onDismiss(dialog);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        handler.sendEmptyMessageDelayed(1,1000);
        return super.show(transaction, tag);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this,tag);
        // Committing with state loss allowed lets the dialog be shown even after the host has
        // saved its state, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
        handler.sendEmptyMessageDelayed(1,1000);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener){
        this.dismissListener = listener;
    }

    private DialogInterface.OnDismissListener dismissListener = null;

    public static class DismissHandler extends Handler{

        /**
         * A weak reference keeps a pending delayed message from holding the dialog alive. If the
         * dialog has been collected, the message does nothing.
         */
        WeakReference<LoginSuccessDialog> dialogRef;

        public DismissHandler(LoginSuccessDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            LoginSuccessDialog dialog = dialogRef.get();
            if(dialog != null){
                dialog.dismissAllowingStateLoss();
            }
        }
    }
}
