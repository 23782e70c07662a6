/*
 * Provides the shared behaviour of the authorization form screens: it wires the email, password
 * and optional first-name inputs found in the inflated layout, checks them and shows or hides
 * their error labels, and switches the form between enabled and busy. Touching an input shrinks
 * the form by hiding the root's views tagged "shrinkElement" and the back image. The input's
 * back-button callback, or disabling the form, restores them. initForm must run before any
 * validation, getter or enable call, because those use its fields without null checks;
 * onCreateView(ViewGroup) calls it. Subclasses supply the proceed-button listener, tag, layout and
 * state.
 */
package com.jalnelin.android.activity.authorization;

import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;

import java.util.ArrayList;
import java.util.Collection;

abstract class AbstractAuthFormFragment extends AbstractAuthFragment {

    private View progressBar;
    private Button createNewAccountButton;
    private CustomEditText emailInput;
    private CustomEditText passwordInput;
    private View backButtonImage;
    private TextView emailNotValidLabel;
    private TextView passwordNotValidLabel;
    private CustomEditText firstNameInput;
    private TextView firstNameRequiredLabel;
    /**
     * Direct children of the root tagged "shrinkElement"; they are hidden while the form is shrunk
     * and shown again on expand.
     */
    private Collection<View> spaceElements;
    private TextView goToLoginPage;
    /**
     * True while shrunk; shrinkForm and expandForm check it so they only act when the state
     * actually changes.
     */
    private boolean formIsShrink;

    /**
     * Looks only at direct children of the root, so a tagged view nested inside another layout is
     * not collected. If nothing is tagged the result is empty, and shrinking then only hides the
     * back image.
     */
    private Collection<View> collectSpaceElements(ViewGroup rootView) {
        Collection<View> collection = new ArrayList<>();
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if ("shrinkElement".equals(rootView.getChildAt(i).getTag())) {
                collection.add(rootView.getChildAt(i));
            }
        }
        return collection;
    }

    /**
     * Called once from initForm; the returned listener is attached to the proceed button.
     */
    protected abstract View.OnClickListener createActionButtonListener();

    private void expandForm() {
        if (formIsShrink) {
            showSpaceViews();
            backButtonImage.setVisibility(View.VISIBLE);
            formIsShrink = false;
        }
    }

    private void hideSpaceViews() {
        for (View v : spaceElements) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * The host activity must implement AuthorizationFragmentStateListener, or the cast throws
     * ClassCastException when the link is clicked.
     */
    private void initLoginWithEmailButton(TextView loginWithEmailButton) {
        loginWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorizationFragmentStateListener stateListener = (AuthorizationFragmentStateListener) getActivity();
                stateListener.switchState(AuthorizationFragmentState.LOGIN_WITH_EMAIL);
            }
        });
    }

    /**
     * The progress bar, back image, proceed button, email and password inputs and their two labels
     * are used without null checks, so every layout must contain them. The first-name input, its
     * label, the login link and the logo are optional.
     */
    protected void initForm(ViewGroup rootView) {
        progressBar = rootView.findViewById(R.id.lpSigningYouPleaseWait);
        backButtonImage = rootView.findViewById(R.id.lpAuthBackButtonImage);
        createNewAccountButton = rootView.findViewById(R.id.lpProceedButton);
        emailInput = rootView.findViewById(R.id.lpEmailInput);
        passwordInput = rootView.findViewById(R.id.lpPasswordInput);
        emailNotValidLabel = rootView.findViewById(R.id.lpEmailNotValidLabel);
        passwordNotValidLabel = rootView.findViewById(R.id.lpPasswordNotValidLabel);
        // One editor-action listener instance is shared by all inputs, so the send action behaves
        // the same from any field.
        emailInput.setOnEditorActionListener(onEditorActionListener);
        emailInput.setOnTouchListener(new OnInputTouchListener());
        emailInput.setOnBackButtonPressedListener(new OnInputBackButtonClickListener());
        emailInput.setOnFocusChangeListener(new OnEmailFocusChangeListener(this));
        passwordInput.setOnBackButtonPressedListener(new OnInputBackButtonClickListener());
        passwordInput.setOnTouchListener(new OnInputTouchListener());
        passwordInput.setOnEditorActionListener(onEditorActionListener);
        passwordInput.setOnFocusChangeListener(new OnPasswordFocusChangeListener(this));
        createNewAccountButton.setOnClickListener(createActionButtonListener());
        // The first-name input exists only on some layouts; when it is absent, validateFirstName
        // passes and getFirstName returns "".
        firstNameInput = rootView.findViewById(R.id.lpFirstNameInput);
        if (firstNameInput != null) {
            firstNameInput.setOnFocusChangeListener(new OnFirstNameFocusChangeListener(this));
            firstNameInput.setOnTouchListener(new OnInputTouchListener());
            firstNameInput.setOnBackButtonPressedListener(new OnInputBackButtonClickListener());
            firstNameInput.setOnEditorActionListener(onEditorActionListener);
        }
        firstNameRequiredLabel = rootView.findViewById(R.id.lpFirstNameRequiredLabel);
        spaceElements = collectSpaceElements(rootView);
        goToLoginPage = rootView.findViewById(R.id.log_in_instead_tv);
        if (goToLoginPage != null) {
            initLoginWithEmailButton(goToLoginPage);
        }
        setLogoImageView(rootView);
    }

    /**
     * Only the IME send action triggers inImeSendButtonDown. Returning false leaves the action
     * unconsumed, so the default handling still runs.
     */
    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                inImeSendButtonDown();
            }
            return false;
        }
    };

    /**
     * Hook for subclasses; by default pressing send on the keyboard submits nothing.
     */
    protected void inImeSendButtonDown() {
        // do nothing
    }

    private boolean isEmailNotValid() {
        final String email = emailInput.getText().toString().trim();
        return !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isFirstNameValid() {
        return firstNameInput.getText().length() > 0;
    }

    /**
     * The length is counted after trimming: " abc12 " becomes "abc12", which has 5 characters and
     * fails the minimum of 6.
     */
    private boolean isPasswordNotValid() {
        return passwordInput.getText().toString().trim().length() < 6;
    }

    @Override
    protected void onCreateView(final ViewGroup rootView) {
        initForm(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        final AuthorizationFragmentStateListener stateListener = (AuthorizationFragmentStateListener) getActivity();
        stateListener.updateState(getState(), getFragmentTag());
    }

    /**
     * Expands the form as well, so the spacer views and the back image reappear while the progress
     * bar shows.
     */
    void setFormDisabled() {
        setFormEnabled(false);
        expandForm();
    }

    void setFormEnabled() {
        setFormEnabled(true);
    }

    /**
     * Only email, password and the proceed button are toggled; the first-name input keeps its
     * state. The progress bar is visible exactly when the form is disabled.
     */
    private void setFormEnabled(boolean isEnabled) {
        emailInput.setEnabled(isEnabled);
        passwordInput.setEnabled(isEnabled);
        createNewAccountButton.setEnabled(isEnabled);
        progressBar.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Skips setVisibility when the label already has the requested state.
     */
    private void setLabelVisibility(TextView label, int state) {
        if (label.getVisibility() != state) {
            label.setVisibility(state);
        }
    }

    /**
     * Loads the drawable whose id MultiProjectUtils returns for the name "ic_logo"; layouts
     * without the logo view are left unchanged.
     */
    private void setLogoImageView(View rootView) {
        if (rootView.findViewById(R.id.application_logo) != null) {
            ((ImageView) rootView.findViewById(R.id.application_logo)).setImageDrawable(getResources().getDrawable(MultiProjectUtils.getDrawableResourcesForId(getActivity().getApplicationContext(), "ic_logo")));
        }
    }

    private void showSpaceViews() {
        for (View v : spaceElements) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void shrinkForm() {
        if (!formIsShrink) {
            hideSpaceViews();
            backButtonImage.setVisibility(View.GONE);
            formIsShrink = true;
        }
    }

    boolean validateEmail() {
        if (isEmailNotValid()) {
            setLabelVisibility(emailNotValidLabel, View.VISIBLE);
            return false;
        }

        setLabelVisibility(emailNotValidLabel, View.GONE);
        return true;
    }

    /**
     * On success the label becomes INVISIBLE, which keeps its space, whereas the email and
     * password labels become GONE.
     */
    boolean validateFirstName() {
        if (firstNameInput != null) {
            if (!isFirstNameValid()) {
                setLabelVisibility(firstNameRequiredLabel, View.VISIBLE);
                return false;
            }

            setLabelVisibility(firstNameRequiredLabel, View.INVISIBLE);
        }
        return true;
    }

    public boolean validateInput() {
        // The non-short-circuit | runs all three validators, so every label is updated. For
        // example, a bad email and a short password show both labels at once. The result is true
        // only when all three pass.
        return !(!validateEmail() | !validatePassword() | !validateFirstName());
    }

    boolean validatePassword() {
        if (isPasswordNotValid()) {
            setLabelVisibility(passwordNotValidLabel, View.VISIBLE);
            return false;
        }

        setLabelVisibility(passwordNotValidLabel, View.GONE);
        return true;
    }

    protected abstract String getFragmentTag();

    protected abstract int getLayoutId();

    protected abstract AuthorizationFragmentState getState();

    /**
     * Returns the same trimmed text that isEmailNotValid checked.
     */
    public String getEmail() {
        return emailInput.getText().toString().trim();
    }

    /**
     * Unlike email and password, the first name is returned untrimmed.
     */
    protected String getFirstName() {
        return this.firstNameInput != null ? this.firstNameInput.getText().toString() : "";
    }

    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }

    /**
     * Attached to each input as its back-button callback; it restores the spacer views and the
     * back image.
     */
    private class OnInputBackButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            expandForm();
        }
    }

    /**
     * Shrinks on ACTION_DOWN and returns false, so the touch still reaches the input for focus and
     * cursor placement.
     */
    private class OnInputTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                shrinkForm();
            }
            return false;
        }
    }
}
