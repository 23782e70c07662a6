/*
 * Collects an email address for a password reset, checks it against Android's built-in email
 * pattern and shows or hides an error label to match. The keyboard Send action hands off to the
 * hosting AuthorizationActivity's requestNewPassword. validateInput, getEmail and the public and
 * package-level form toggles let the caller check the address, read it, and lock or unlock the
 * form around the request.
 */
package com.jalnelin.android.activity.authorization;

import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelin.android.R;

public class ResetPasswordFragment extends AbstractAuthFragment {
  public static final String TAG = "reset.password.frag";

  private EditText emailInput;
  private View resetPasswordButton;
  private View progressView;
  private View emailNotValidLabel;

  private boolean isEmailNotValid() {
    return !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches();
  }

  /**
   * Disabling locks the field and the button and shows the progress view; enabling reverses all
   * three.
   */
  private void setFormEnabled(boolean isEnabled) {
    emailInput.setEnabled(isEnabled);
    resetPasswordButton.setEnabled(isEnabled);
    progressView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
  }

  /**
   * Only calls setVisibility when the view is not already in the requested state.
   */
  private void setViewVisibility(View view, int visibility) {
    if (view.getVisibility() != visibility) {
      view.setVisibility(visibility);
    }
  }

  public String getEmail() {
    return emailInput.getText().toString();
  }

  protected String getFragmentTag() {
    return TAG;
  }

  protected int getLayoutId() {
    return R.layout.lp_reset_password;
  }

  protected AuthorizationFragmentState getState() {
    return AuthorizationFragmentState.RESET_PASSWORD;
  }

  protected void onCreateView(ViewGroup viewGroup) {
    emailInput = viewGroup.findViewById(R.id.lpEmailInput);
    resetPasswordButton = viewGroup.findViewById(R.id.lpResetPasswordButton);
    progressView = viewGroup.findViewById(R.id.lpResetPasswordPleaseWait);
    emailNotValidLabel = viewGroup.findViewById(R.id.lpEmailNotValidLabel);
    emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other editor actions return false so the default keyboard handling still runs.
        if (actionId != EditorInfo.IME_ACTION_SEND) {
          return false;
        }
        ((AuthorizationActivity) getActivity()).requestNewPassword(null);
        return true;
      }
    });
  }

  public void setFormDisabled() {
    setFormEnabled(false);
  }

  void setFormEnabled() {
    setFormEnabled(true);
  }

  /**
   * Returns false and shows the label on a bad address, and returns true and hides it on a good
   * one, so a corrected entry clears an earlier error.
   */
  public boolean validateInput() {
    boolean validate = false;
    if (isEmailNotValid()) {
      setViewVisibility(emailNotValidLabel, View.VISIBLE);
    } else {
      setViewVisibility(emailNotValidLabel, View.GONE);
      validate = true;
    }
    return validate;
  }
}
