/*
 * Downloads the app's book and habit content, or only its categories, over HTTP and stores it on
 * the device, then reports the outcome to an optional listener. run() checks that the weakly held
 * context is still alive and calls downloadAndReplaceContent. That method builds a Retrofit client
 * whose base URL depends on onlyCategories. downloadContentJson picks an endpoint and returns the
 * raw body text. refreshContent parses that text, hands it to JalneLinContent and marks the
 * repository. Download and parse failures go to EventLogger and Crashlytics and to the listener as
 * false; if the context is gone, the listener is never called.
 */
package com.jalnelin.android.service.content;

import android.content.Context;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.DeviceUuidFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.repository.JalneLinRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BooksAndHabitsDownloadRunnable implements Runnable {

    /**
     * Held weakly so a queued or running download does not keep the context alive; every read may
     * return null once it has been collected.
     */
    private WeakReference<Context> context;
    private EventLogger eventLogger;
    /**
     * Chooses the base URL, the endpoint, which parts JalneLinContent stores and which download
     * flag gets marked.
     */
    private boolean onlyCategories;

    @Nullable
    private OnDownloadListener onContentDownloadListener;

    public BooksAndHabitsDownloadRunnable(EventLogger eventLogger, Context context, boolean onlyCategories, @Nullable OnDownloadListener onContentDownloadListener) {
        this.onContentDownloadListener = onContentDownloadListener;
        this.eventLogger = eventLogger;
        this.context = new WeakReference<>(context);
        this.onlyCategories = onlyCategories;
    }

    /**
     * Only the base URL comes from string resources; the Gson converter is registered, but every
     * call returns a raw ResponseBody.
     */
    private BooksRestClient createBooksRestClient(Context context) {
        String url;
        if (onlyCategories) {
            url = context.getResources().getString(R.string.api_categories_base_url);
        } else {
            url = context.getResources().getString(R.string.api_base_url);
        }
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BooksRestClient.class);
    }

    /**
     * The context is checked again because the weak reference can be cleared between run() and
     * this call.
     */
    private void downloadAndReplaceContent(EventLogger eventLogger) {
        if (context.get() == null) {
            return;
        }

        // Copied into a local strong reference so the context stays reachable for the rest of this
        // download.
        Context context = this.context.get();

        BooksRestClient booksRestClient = createBooksRestClient(context);

        try {
            String downloadedJson = downloadContentJson(booksRestClient);
            // Null comes back only for an unsuccessful HTTP status, so that case reaches the
            // listener as false without being logged.
            if (downloadedJson != null) {
                refreshContent(eventLogger, context, downloadedJson);
            } else {
                if (this.onContentDownloadListener != null) {
                    this.onContentDownloadListener.onCompletion(false);
                }
            }
        } catch (ContentDownloadException e) {
            eventLogger.logContentDownloadFailed(e.getMessage());
            Crashlytics.logException(e);
            if (this.onContentDownloadListener != null) {
                this.onContentDownloadListener.onCompletion(false);
            }
        }
    }

    /**
     * execute() blocks until the response arrives, so run() must be called off the main thread.
     */
    private String downloadContentJson(BooksRestClient booksRestClient) throws ContentDownloadException {
        try {
            Response<ResponseBody> response;

            String firebaseUid = FirebaseAuth.getInstance().getUid();
            // The categories endpoint needs a non-empty Firebase uid; without one, even
            // onlyCategories requests the full-content path against the categories base URL.
            if (onlyCategories && firebaseUid != null && !firebaseUid.isEmpty()) {
                response = booksRestClient.getCategories(firebaseUid).execute();
            } else {
                String deviceUuid = new DeviceUuidFactory(this.context.get()).getDeviceUuid().toString();
                // The project name selects the productivity variant of the full content; the
                // device UUID is sent with both full-content calls.
                if (this.context.get() != null && MultiProjectUtils.getProjectName(this.context.get()).equals("_productivitymentor")) {
                    response = booksRestClient.getAllForProductivityMentor(firebaseUid, deviceUuid).execute();
                } else {
                    // firebaseUid may be null here; Retrofit leaves out a query parameter whose
                    // value is null.
                    response = booksRestClient.getAll(firebaseUid, deviceUuid).execute();
                }
            }
            // Stays null when the status is not successful, and the caller treats that as failure.
            String downloadedJson = null;
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // string() reads the whole body into memory; an empty string is treated like a
                    // missing body.
                    downloadedJson = response.body().string();
                    if (downloadedJson == null || downloadedJson.isEmpty()) {
                        throw new ContentDownloadException("Response is null.");
                    }
                } else {
                    throw new ContentDownloadException("Response is null.");
                }
            }
            return downloadedJson;
        } catch (IOException e) {
            throw new ContentDownloadException(e.getMessage());
        }
    }

    /**
     * Only a malformed top-level document reaches the catch below, because JalneLinContent
     * handles its own mapping errors.
     */
    private void refreshContent(EventLogger eventLogger, Context context, String downloadedJson) {
        try {
            JSONObject jsonObject = new JSONObject(downloadedJson);
            // JalneLinContent logs JSONExceptions from its mapping steps itself, so this call can
            // return after storing only part of the content.
            new JalneLinContent().refreshContent(jsonObject, context, onlyCategories);

            JalneLinRepository jalneLinRepository = RepositoryFactory.getJalneLinRepository(context);
            // The flag is marked once refreshContent returns, including when a mapping step failed
            // inside it.
            if (onlyCategories) {
                jalneLinRepository.markCategoriesWereDownloaded();
            } else {
                jalneLinRepository.markContentWasDownloaded();
            }

            // Success is reported before the download event is logged.
            if (this.onContentDownloadListener != null) {
                this.onContentDownloadListener.onCompletion(true);
            }
            eventLogger.logContentDownload();
        } catch (JSONException e) {
            eventLogger.logContentDownloadFailed(e.getMessage());
            Crashlytics.logException(e);
            if (this.onContentDownloadListener != null) {
                this.onContentDownloadListener.onCompletion(false);
            }
        }
    }

    @Override
    public void run() {
        // When the context has already been collected, nothing runs and the listener is not
        // called.
        if (this.context.get() != null) {
            this.downloadAndReplaceContent(eventLogger);
        }
    }
}
