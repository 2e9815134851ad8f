/*
 * Shows a small untitled dialog whose message comes from the show tag and closes itself shortly
 * after appearing. show stores the tag and starts a daemon Timer that ticks every 200 ms after a 1
 * s delay. Each tick posts to a main-looper handler, which counts remainingTicks down and then
 * dismisses. onDismiss stops the timer and then notifies the optional DismissCallback.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torrora.android.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class AutoDismissDialog extends DialogFragment {

    private String message;
    private Timer dismissTimer;
    /**
     * Ticks still to skip before dismissing; show resets it to 2 for each showing.
     */
    private int remainingTicks = 2;

    public static AutoDismissDialog newInstance(){
        return new AutoDismissDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.hw_activityDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qg_view_modify_success,container,false);

        TextView messageView = view.findViewById(R.id.qg_txt_dialog_commit);
        if(!TextUtils.isEmpty(message)){
            // Messages of 20 or more characters are cut to their first 20 plus an ellipsis, so a
            // 25-character message shows 20 characters and "...".
            messageView.setText(message.length() >= 20 ? message.substring(0,20) + "..." : message);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling here stops further ticks once the dialog is gone, whether it closed by itself
        // or was closed by the user.
        if(dismissTimer != null){
            dismissTimer.cancel();
            dismissTimer = null;
        }
        if(dismissCallback == null)return;
        dismissCallback.onDismissed();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The tag doubles as the message shown in the dialog
        message = tag;
        super.show(manager, tag);
        remainingTicks = 2;
        // A timer left from an earlier show is cancelled so repeated shows do not leave two timers
        // ticking on the same counter.
        if(dismissTimer != null){
            dismissTimer.cancel();
            dismissTimer = null;
        }
        dismissTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's background thread, so the tick is handed to
                // the main-looper handler, where dismissing may touch the UI.
                handler.sendEmptyMessage(1);
            }
        };
        dismissTimer.scheduleAtFixedRate(task,1000,200);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    private DismissCallback dismissCallback = null;

    // Counts down on each timer tick and dismisses once the counter passes zero
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Starting at 2, the ticks at 1000, 1200 and 1400 ms bring the counter to -1, and the
            // tick at 1600 ms dismisses. dismiss throws IllegalStateException once state is saved,
            // hence the fallback.
            if(remainingTicks == -1){
                try{
                    dismiss();
                }catch (IllegalStateException e){
                    dismissAllowingStateLoss();
                }
            }else remainingTicks--;
        }
    };

    public interface DismissCallback{
        void onDismissed();
    }
}
