/*
 * Shows the user's referral link and lets them copy it to the clipboard, share it, or close the
 * host activity. onCreateView inflates the layout, sets the instruction text and fills the link
 * box from the repository. onResume creates the event logger and the device uuid string. The copy
 * and share listeners read the displayed link text and pass the uuid to the logger, so they rely
 * on onResume having run before a click.
 */
package com.jalnelin.android.activity.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.activity.util.ShareUtil;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.repository.RestOfApiRepository;

public class GetFreeAccessFragment extends Fragment {

    /**
     * Both copy and share read this view's current text instead of asking the repository again, so
     * what the user sees is exactly what gets copied or shared.
     */
    private TextView shareLinkBox;
    /**
     * Null until onResume assigns it; a new logger is created on every resume.
     */
    private EventLogger eventLogger;
    /**
     * String form of the device UUID, sent with each click event; null before the first onResume.
     */
    private String uuid;


    public GetFreeAccessFragment() {
    }

    /**
     * Reads the link through a repository built from the FacebookSdk application context and
     * writes it straight into shareLinkBox, so shareLinkBox must already be bound when this runs.
     */
    private void setReferralLink() {
        RestOfApiRepository restOfApiRepository = RepositoryFactory.getRestOfApiRepository(FacebookSdk.getApplicationContext());
        String referralLink = restOfApiRepository.loadReferralLink();
        shareLinkBox.setText(referralLink);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_get_free_access, container, false);

        TextView instructionTextView = rootView.findViewById(R.id.get_free_access_for_friends_tv);
        // The instruction text is looked up at runtime by the string key "ReferalInstruction"
        // through MultiProjectUtils rather than by a generated R id.
        instructionTextView.setText(MultiProjectUtils.getStringResourcesForId(FacebookSdk.getApplicationContext(), "ReferalInstruction"));
        shareLinkBox = rootView.findViewById(R.id.referralLinkTextView);
        // Must come after shareLinkBox is assigned on the line above, because setReferralLink
        // writes into that view.
        setReferralLink();

        rootView.findViewById(R.id.copyButton).setOnClickListener(new OnCopyButtonClick());
        rootView.findViewById(R.id.shareAppButton).setOnClickListener(new OnShareButtonClick());
        rootView.findViewById(R.id.backButton).setOnClickListener(new BackButtonClick());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        eventLogger = EventFactory.createEventLogger(getContext());
        this.uuid = new DeviceUuidFactory(getContext()).getDeviceUuid().toString();
    }

    private class OnCopyButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            eventLogger.logCopyReferralLinkWasClicked(uuid);

            // getActivity() is dereferenced directly, so this relies on the fragment being
            // attached when the click arrives.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The first argument is only the clip's label; the clip content is the link text
            // currently shown.
            ClipData clipData = ClipData.newPlainText("JalneLin link ", shareLinkBox.getText());

            if (clipboard != null) {
                clipboard.setPrimaryClip(clipData);
            }
            // The toast is shown even when the clipboard service was null and nothing was copied.
            Toast.makeText(getActivity(), R.string.textWasCopiedToClipboard, Toast.LENGTH_SHORT).show();
        }
    }

    private class BackButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Closes the whole host activity rather than popping this fragment.
            getActivity().finish();
        }
    }

    private class OnShareButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The click is logged before the share is handed to ShareUtil with the displayed link.
            eventLogger.logReferralLinkWasClicked(uuid);

            ShareUtil.shareReferralLink(getActivity(), shareLinkBox.getText().toString());
        }
    }
}
