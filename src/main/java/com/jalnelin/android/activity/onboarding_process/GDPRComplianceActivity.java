/*
 * Final onboarding consent screen, where the user must tick both the terms box and the privacy box
 * before the next button works; the email box is optional. onCreate fills in the texts, finds the
 * views and disables the button. It attaches one listener to each required box, and the listener
 * recomputes the button state from both boxes. Tapping next stores terms acceptance, logs email
 * consent if that box is ticked, and moves on, asking for a book-selection step only for one
 * project name.
 */
package com.jalnelin.android.activity.onboarding_process;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.activity.util.HtmlUtils;
import com.jalnelin.android.activity.web.WebViewActivity;
import com.jalnelin.android.repository.RepositoryFactory;

public class GDPRComplianceActivity extends AbstractJalneLinActivity {

    private CheckBox termsCheckBox;
    private CheckBox privacyCheckBox;
    private CheckBox emailSendingsCheckBox;
    private Button nextButton;

    private void initializeViews() {
        emailSendingsCheckBox = findViewById(R.id.opEmailCheckBox);
        termsCheckBox = findViewById(R.id.opTermsCheckBox);
        privacyCheckBox = findViewById(R.id.opPolicyCheckBox);
        nextButton = findViewById(R.id.buttonNext);
        // Disabled until the checkbox listener sees both required boxes ticked.
        nextButton.setEnabled(false);
        // The inactive background mirrors the disabled state; the listener switches the two
        // together.
        nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.red_button_background_inactive));
    }

    private void setGDPRTexts() {
        TextView gdprTitle = findViewById(R.id.gdpr_title);
        gdprTitle.setText(MultiProjectUtils.getStringResourcesForId(getApplicationContext(), "opLastStepDescription"));

        TextView emailPermissionTv = findViewById(R.id.email_permission_tv);
        emailPermissionTv.setText(MultiProjectUtils.getStringResourcesForId(getApplicationContext(), "opEmailPermission"));
    }

    /**
     * A non-static inner class, so it can read the activity's checkbox and button fields.
     */
    class OnCheckBoxCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads both boxes rather than the changed one, so unticking either disables the
            // button again; e.g. terms ticked and privacy not gives false.
            boolean checked = termsCheckBox.isChecked() && privacyCheckBox.isChecked();
            nextButton.setEnabled(checked);
            nextButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), checked ? R.drawable.red_button_background : R.drawable.red_button_background_inactive));
        }
    }

    /**
     * The email box gets no listener because it does not gate the button.
     */
    private void setupListeners() {
        termsCheckBox.setOnCheckedChangeListener(new OnCheckBoxCheckedListener());
        privacyCheckBox.setOnCheckedChangeListener(new OnCheckBoxCheckedListener());
    }

    public void goToPrivacyPolicy(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The address goes under the "URL" extra key; goToTermsOfService uses the same key.
        intent.putExtra("URL", getResources().getString(R.string.hrPrivacyPolicyLink));
        startActivity(intent);
    }

    public void goToTermsOfService(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", getResources().getString(R.string.hrTermsOfServiceLink));
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr_compliance);

        // Texts are looked up by string name through MultiProjectUtils rather than by R id.
        this.setGDPRTexts();

        // initializeViews must run before setupListeners, because the listeners are attached to
        // the fields it assigns.
        initializeViews();
        setupListeners();

        TextView acceptTermsTextView = findViewById(R.id.opTermsTextView);
        acceptTermsTextView.setText(
                HtmlUtils.fromHtml(getApplicationContext(), MultiProjectUtils.getStringResourcesForId(getApplicationContext(), "opTermsAcceptance"))
        );

        TextView acceptPolicyTextView = findViewById(R.id.opPolicyTextView);
        acceptPolicyTextView.setText(
                HtmlUtils.fromHtml(getApplicationContext(), MultiProjectUtils.getStringResourcesForId(getApplicationContext(), "opPolicyAcceptance"))
        );

        getEventLogger().logVisitedPage("GDPR compliance page", uuid);
    }

    public void onNextButtonClick(View view) {
        // Terms acceptance is stored before navigation, whatever the email choice.
        RepositoryFactory.getUserRepository(getApplicationContext()).markAcceptedTerms();

        if (emailSendingsCheckBox.isChecked()) {
            getEventLogger().logAcceptedReceivingEmails(uuid);
        }

        // needsBookSelection is true only when the project name equals "_productivitymentor"
        // exactly.
        boolean needsBookSelection = MultiProjectUtils.getProjectName(getApplicationContext()).equals("_productivitymentor");
        startActivity(getNextIntent(needsBookSelection));
        finish();
    }

}
