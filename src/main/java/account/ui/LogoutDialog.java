/*
 * Shows a logout confirmation dialog built from the qg_base_dialog layout with a fixed title and
 * message. The dialog cannot be cancelled, so it closes only through its left, right or exit
 * button; each button calls one method of the supplied listener and then dismisses the dialog.
 * Nothing appears until show() is called.
 */
package account.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrora.android.sdk.R;

public class LogoutDialog {

  private LogoutDialogListener listener;

  private Dialog dialog = null;
  private ImageButton exitButton = null;
  private TextView titleText = null;
  private TextView messageText = null;
  private TextView leftButton = null;
  private TextView rightButton = null;

  public LogoutDialog(Context context, boolean isFullScreen, LogoutDialogListener listener) {
    dialog = new Dialog(context, R.style.hw_activityDialog);
    // Back presses and outside touches do not close it, so every close passes through the
    // listener.
    dialog.setCancelable(false);
    this.listener = listener;

    View view =
        LayoutInflater.from(context).inflate(R.layout.qg_base_dialog, null, false);
    initViews(view, isFullScreen);
    dialog.setContentView(view);
    // Bound after initViews, since the click handlers go on the buttons found there.
    bindListeners();
  }

  private void initViews(View view, boolean isFullScreen) {
    exitButton = view.findViewById(R.id.ib_exit);
    titleText = view.findViewById(R.id.dialog_txt_title);
    messageText = view.findViewById(R.id.dialog_txt_message);
    leftButton = view.findViewById(R.id.dialog_left_btn);
    rightButton = view.findViewById(R.id.dialog_right_btn);

    titleText.setTextColor(view.getResources().getColor(R.color.hw_dialog_title_textColor));
    messageText.setTextColor(view.getResources().getColor(R.color.hw_dialog_content_textColor));

    titleText.setText(R.string.qg_user_center_logout_dialog_title);
    messageText.setText(R.string.hw_accountCenter_msg_logout);
  }

  public void show() {
    dialog.show();
  }

  public void bindListeners() {
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener runs before dismiss, while the dialog is still showing; the other two
        // buttons keep the same order.
        listener.onCancel();
        dialog.dismiss();
      }
    });
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onConfirm();
        dialog.dismiss();
      }
    });
    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onExit();
        dialog.dismiss();
      }
    });
  }

  /**
   * onConfirm is wired to the right button, onCancel to the left one and onExit to the exit
   * button.
   */
  public interface LogoutDialogListener {
    void onConfirm();
    void onCancel();
    void onExit();
  }
}
