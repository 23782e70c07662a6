/*
 * Collects feedback text and sends it through an EventLogger together with the device UUID, then
 * closes the host activity. The views and listeners are set up in onCreateView, while the logger
 * and UUID are created in onResume, so sending depends on the fragment having resumed. A text
 * watcher keeps the send button disabled, with an inactive background, while the field is empty.
 */
package com.jalnelin.android.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;

public class ContactUsFragment extends Fragment {
    private EventLogger eventLogger;
    private TextInputEditText feedbackText;
    private Button sendFeedbackButton;

    private String uuid;

    public ContactUsFragment() {
    }

    /**
     * Logs the text, confirms with a toast and finishes the activity, so one opening of the screen
     * sends feedback once.
     */
    private void sendFeedback() {
        eventLogger.logFeedbackByContactUs(feedbackText.getText().toString(), uuid);
        Toast.makeText(getContext(), R.string.after_feedback_sent_message, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        rootView.findViewById(R.id.backButton).setOnClickListener(new BackButtonClick());

        feedbackText = rootView.findViewById(R.id.feedback_text);

        sendFeedbackButton = rootView.findViewById(R.id.send_feedback_button);
        sendFeedbackButton.setOnClickListener(v -> sendFeedback());

        // Starts disabled; the state changes only on later edits, through checkFeedbackText.
        setSendButtonDisable();
        setTextWatcher();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recreated on every resume; sendFeedback reads both fields.
        this.eventLogger = EventFactory.createEventLogger(getContext());
        uuid = new DeviceUuidFactory(getContext()).getDeviceUuid().toString();
    }

    private void setTextWatcher() {
        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFeedbackText();
            }
        });
    }

    /**
     * Guarded by the current state, so the background drawable is swapped only when the enabled
     * state actually changes.
     */
    private void setSendButtonEnable() {
        if (!sendFeedbackButton.isEnabled()) {
            sendFeedbackButton.setEnabled(true);
            sendFeedbackButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_button_background));
        }
    }

    private void setSendButtonDisable() {
        if (sendFeedbackButton.isEnabled()) {
            sendFeedbackButton.setEnabled(false);
            sendFeedbackButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_button_background_inactive));
        }
    }

    private void checkFeedbackText() {
        // Any character, whitespace included, enables sending; an empty field disables it.
        if (feedbackText.length() > 0) {
            setSendButtonEnable();
        } else {
            setSendButtonDisable();
        }
    }

    /**
     * Back finishes the host activity without sending anything.
     */
    private class BackButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    }
}
