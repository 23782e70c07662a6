/*
 * Shows the community screen either as a web page or as a button that opens a fan page. onCreate
 * first stores the device UUID, which is used when logging clicks. onCreateView inflates the
 * layout, finds the views, then chooses the mode from the community page URL held in a repository.
 * A null or empty URL keeps the title, divider and button and hides the web view; any other URL
 * hides those and loads the page in the web view.
 */
package com.jalnelin.android.activity.habit_summary;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.android.BaseFragment;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.model.event.EventFactory;
import com.jalnelin.android.repository.RepositoryFactory;

public class CommunityFragment extends BaseFragment {
    public final static String TAG = "community.frag";

    private TextView title;
    private View divider;
    private View facebookButton;
    private WebView webView;
    private String uuid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here, before the view exists, so the click listener can log it later.
        uuid = new DeviceUuidFactory(getContext()).getDeviceUuid().toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        initializeViews(view);
        // Must run after initializeViews, which assigns the view fields used here.
        setupViews();
        return view;
    }

    @Override
    public void updateView() {
    }

    private void initializeViews(View root) {
        title = root.findViewById(R.id.title);
        divider = root.findViewById(R.id.divider);
        facebookButton = root.findViewById(R.id.facebookCommunityButton);
        webView = root.findViewById(R.id.communityWebView);
    }

    private void setupViews() {
        final String urlToCommunityPage = RepositoryFactory.getRestOfApiRepository(getContext()).loadCommunityPageUrl();

        if(urlToCommunityPage == null || urlToCommunityPage.isEmpty()) {
            facebookButton.setOnClickListener(new FacebookCommunityClickListener());
            webView.setVisibility(View.GONE);

        } else {
            title.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            facebookButton.setVisibility(View.GONE);
            webView.loadUrl(urlToCommunityPage);
        }
    }

    private class FacebookCommunityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Returns early when the fragment has no activity, because the activity supplies the
            // package manager used below.
            if (getActivity() == null) return;
            EventFactory.createEventLogger(getContext()).logClickedCommunity(uuid);
            // The default target is the fan page URL from resources, opened by whichever app
            // handles it.
            Uri uri = Uri.parse(getString(R.string.facebookFanPageUrl));
            try {
                // open the page in the Facebook app when it is installed and enabled
                ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                if(applicationInfo.enabled) {
                    // Wraps the same web URL in the app's own link scheme, and only when that app
                    // is installed and enabled. If the app is missing, the catch below keeps the
                    // web URL.
                    uri = Uri.parse("fb://facewebmodal/f?href=" + getString(R.string.facebookFanPageUrl));
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // ACTION_VIEW lets the system pick the app that opens the chosen URI.
            CommunityFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
