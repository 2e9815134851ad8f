/*
 * Drives an account input form inside a given root view: a code field with a clear icon, a
 * password field with a show/hide eye icon, an optional email field and a submit button. Text
 * watchers on the fields keep submit greyed and unclickable until code and password each hold at
 * least 6 characters and, when the email field exists, it does too. Callers read values through
 * getCode and getPassword, which check them with InputValidator, mark the box with an error
 * background and show a toast on failure, and return an empty string in that case. The constructor
 * looks up every view once before any listener is bound.
 */
package account.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.R;

import java.lang.ref.WeakReference;

import util.DialogHelper;
import util.InputValidator;
import udek.ConfigManager;

public class AccountInputPanel {

  /**
   * Held weakly so the panel does not keep the activity alive; every use calls get() and expects
   * the activity to still be there.
   */
  private WeakReference<Activity> activityRef;
  private View rootView = null;

  /**
   * The window's decor view, used only to watch global layouts and read the visible display frame.
   */
  private View decorView = null;

  private LinearLayout codeLayout = null;
  private EditText codeInput = null;
  private ImageView codeClearIcon = null;

  private LinearLayout passwordLayout = null;
  private EditText passwordInput = null;
  private ImageView passwordEyeIcon = null;

  private TextView submitButton = null;
  private EditText emailInput = null;

  /**
   * Views must be found before listeners are bound, because bindListeners dereferences codeInput,
   * passwordInput and both icons directly.
   */
  public AccountInputPanel(Activity activity, View rootView) {
    activityRef = new WeakReference<>(activity);
    this.rootView = rootView;

    initViews();
    bindListeners();
  }

  private void onKeyboardShown() {
  }

  private void initViews() {
    // Only submitButton and emailInput are null-checked later; the other views are expected to
    // exist in rootView.
    decorView = activityRef.get().getWindow().getDecorView();
    codeLayout = rootView.findViewById(R.id.ll_code);
    codeInput = rootView.findViewById(R.id.et_code);
    codeClearIcon = rootView.findViewById(R.id.iv_code_clear);
    passwordLayout = rootView.findViewById(R.id.ll_password);
    passwordInput = rootView.findViewById(R.id.et_password);
    // Sets the password field to the default typeface, which the password input type would
    // otherwise not use.
    passwordInput.setTypeface(Typeface.DEFAULT);
    passwordEyeIcon = rootView.findViewById(R.id.iv_password_eye);

    submitButton = rootView.findViewById(R.id.tv_submit);
    if (submitButton != null) {
      // Submit starts disabled; only the text watchers below turn it on.
      submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
      submitButton.setClickable(false);
    }
    emailInput = rootView.findViewById(R.id.et_email);
  }

  private void bindListeners() {
    // Watches the visible window height to notice large layout changes.
    decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      private final Rect visibleFrame = new Rect();
      private int previousHeight = 0;

      @Override
      public void onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(this.visibleFrame);
        int currentHeight = this.visibleFrame.height();
        // Fires when the visible height grew by more than 150 pixels since the last layout: 1000
        // then 1200 passes because 1150 < 1200, while 1000 then 1100 does not. The first layout
        // only records a height, since previousHeight starts at 0.
        if (this.previousHeight != 0 && this.previousHeight <= currentHeight + 150 && this.previousHeight + 150 <
            currentHeight) {
          onKeyboardShown();
        }

        // Stored on every pass so each comparison is against the immediately preceding layout, not
        // the first one.
        this.previousHeight = currentHeight;
      }
    });
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {

      }
    };

    codeInput.setOnFocusChangeListener(focusListener);
    passwordInput.setOnFocusChangeListener(focusListener);
    // Password input is capped at 20 characters on top of the default filter.
    passwordInput.setFilters(new InputFilter[]{InputFilters.defaultFilter(), new InputFilter.LengthFilter(20)});
    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The clear icon is shown whenever the code field is non-empty and hidden once it is
        // emptied, including by the clear icon itself.
        if (!"".equals(codeInput.getText().toString())) {
          codeClearIcon.setVisibility(View.VISIBLE);
        } else {
          codeClearIcon.setVisibility(View.GONE);
        }
        if (submitButton != null) {
          // From the code side, submit turns on when code and password each have at least 6
          // characters. If an email field exists, it must also hold at least 6, or submit is
          // switched off again.
          if (passwordInput.getText().length() >= 6 && s.length() >= 6) {
            submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_selector);
            submitButton.setClickable(true);
            if (emailInput != null) {
              if (emailInput.getText().length() >= 6) {

              } else {
                submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
                submitButton.setClickable(false);
              }
            }

          } else {
            submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
            submitButton.setClickable(false);
          }
        }
      }
    });
    codeClearIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Clearing goes through setText, so the code watcher runs, hides this icon and disables
        // submit.
        codeInput.setText("");
      }
    });
    TextWatcher passwordWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (!"".equals(passwordInput.getText().toString())) {

          passwordEyeIcon.setVisibility(View.VISIBLE);
        } else {
          passwordEyeIcon.setVisibility(View.GONE);
        }
        if (submitButton != null) {
          // Same rule as the code watcher, read from the fields: with code "123456" and password
          // "abcde", 5 < 6 so submit stays off.
          if (codeInput.getText().length() >= 6 && passwordInput.getText().length() >= 6) {
            submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_selector);
            submitButton.setClickable(true);
            if (emailInput != null) {
              if (emailInput.getText().length() >= 6) {

              } else {
                submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
                submitButton.setClickable(false);
              }
            }

          } else {
            submitButton.setBackgroundResource(R.drawable.hw_button_coloured_bg_unable);
            submitButton.setClickable(false);
          }
        }
      }
    };
    passwordInput.addTextChangedListener(passwordWatcher);
    // Editing the email re-runs the password side's check, so the order of filling does not matter.
    if (emailInput != null) {
      emailInput.addTextChangedListener(passwordWatcher);
    }
    passwordEyeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The first tap reveals the password unless the field already uses
        // HideReturnsTransformationMethod; later taps alternate, and the eye image follows the
        // state.
        if (passwordInput.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
          passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          // Changing the transformation method can move the cursor, so it is put back after the
          // last character.
          passwordInput.setSelection(passwordInput.getText().length());
          passwordEyeIcon.setImageResource(R.drawable.hw_eye_open);
        } else {
          passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
          passwordInput.setSelection(passwordInput.getText().length());
          passwordEyeIcon.setImageResource(R.drawable.hw_eye_close);
        }
      }

    });
  }

  /**
   * Used by getPassword; on failure it picks the empty-password message for an empty field and the
   * invalid message otherwise, then gives the box the error background.
   */
  private boolean validatePassword() {
    String password = passwordInput.getText().toString();
    if (InputValidator.INSTANCE.isValidPassword(password)) {
      // A valid entry resets the error background left by an earlier failed attempt.
      passwordLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_normal);
      return true;
    } else {

      showToast(getString(TextUtils.isEmpty(password) ?
          R.string.hw_error_password_empty :
          R.string.hw_error_password_invalid));
      passwordLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_error);
      return false;
    }

  }

  /**
   * Resolves strings through the held activity's resources, so it needs that activity to still be
   * reachable.
   */
  private String getString(int resId) {
    return activityRef.get().getResources().getString(resId);
  }

  /**
   * Returns the entered code when InputValidator accepts it; otherwise returns "" after a toast
   * and an error background, unless the product config reports mail verification closed.
   */
  public String getCode() {
    String code = codeInput.getText().toString();
    if (InputValidator.INSTANCE.isValidCode(code)) {
      codeLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_normal);

    } else {
      // A true value means verification is closed; the invalid code is then replaced without any
      // toast or change to the box background.
      boolean isNotOpenBdMailVerify = ConfigManager.INSTANCE.config().getProductConfig().getCloseBdMailVerify();
      if (isNotOpenBdMailVerify){
        // Verification is switched off, so a fixed placeholder code is used.
        return "000000";

      } else {
        showToast(getString(TextUtils.isEmpty(code) ? R.string.hw_error_code_empty : R.string.hw_error_code_invalid));
        codeLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_error);
        return "";
      }

    }
    return code;
  }

  /**
   * Returns the password only if validatePassword passes; an empty string means it failed and the
   * user has already been shown why.
   */
  public String getPassword() {
    if (validatePassword()){
      return passwordInput.getText().toString();
    }else {
      return "";
    }
  }

  /**
   * setText fires the watchers, so clearing also hides the clear and eye icons and greys out
   * submit.
   */
  public void clearInputs() {
    if (codeInput != null) {
      codeInput.setText("");
    }
    if (passwordInput != null) {
      passwordInput.setText("");
    }
  }

  /**
   * Toasts through DialogHelper using the held activity.
   */
  public void showToast(String msg) {
    DialogHelper.INSTANCE.showToast(activityRef.get(), msg);
  }
}
