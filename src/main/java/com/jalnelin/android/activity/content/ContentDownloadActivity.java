/*
 * Holds the user on a loading screen until content is present. Each start checks the repository
 * and moves on to the next screen if content is already there, or, in categories-only mode, if
 * categories are. Otherwise it shows the loading panel and schedules a download when the network
 * is reachable, or shows the no-internet panel when it is not. When the download finishes, the
 * same check runs again on the UI thread, so the screen either moves on, schedules another
 * download or switches panels.
 */
package com.jalnelin.android.activity.content;

import android.os.Bundle;
import android.view.View;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;
import com.jalnelin.android.infra.network.NetworkUtils;
import com.jalnelin.android.infra.scheduler.JalneLinScheduler;
import com.jalnelin.android.repository.JalneLinRepository;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.service.content.OnDownloadListener;

public class ContentDownloadActivity extends AbstractJalneLinActivity {

    public static final String EXTRA_ONLY_CATEGORIES = "extra.only.categories";
    private View loadingPanel;
    private View noInternetPanel;
    private JalneLinRepository jalneLinRepository;
    private boolean onlyCategories;

    private void nextActivity() {
        // finish() removes this screen from the back stack, so Back from the next screen does not
        // return here.
        startActivity(getNextIntent(false));
        finish();
    }

    private void scheduleDownload() {
        JalneLinScheduler scheduler = JalneLinScheduler.getInstance();
        scheduler.scheduleDownloadBooksAndHabits(getApplicationContext(), onlyCategories, new OnContentDownloadListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_download);
        loadingPanel = findViewById(R.id.loadingPanel);
        noInternetPanel = findViewById(R.id.noInternetPanel);
        jalneLinRepository = RepositoryFactory.getJalneLinRepository(getApplicationContext());
        // Defaults to false, so full content is required unless the caller asks for categories
        // only.
        onlyCategories = getIntent().getBooleanExtra(EXTRA_ONLY_CATEGORIES, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshContent();
    }

    /**
     * The first condition alone passes whenever full content is downloaded, whatever the value of
     * onlyCategories. The third condition adds categories-only success.
     */
    void refreshContent() {
        if (jalneLinRepository.wasContentDownloaded() ||
                (!onlyCategories && jalneLinRepository.wasContentDownloaded()) ||
                (onlyCategories && jalneLinRepository.wereCategoriesDownloaded())) {
            nextActivity();
        } else if (NetworkUtils.hasInternetAccess(getApplicationContext())) {
            noInternetPanel.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.VISIBLE);
            scheduleDownload();
        } else {
            noInternetPanel.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. It runs the same check, so a retry with the
     * network still down only shows the panel again.
     */
    public void retry(View view) {
        refreshContent();
    }

    private class OnContentDownloadListener implements OnDownloadListener {

        @Override
        public void onCompletion(boolean contentGotDownloaded) {
            // runOnUiThread is needed because refreshContent changes view visibility.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshContent();
                }
            });
        }
    }
}
