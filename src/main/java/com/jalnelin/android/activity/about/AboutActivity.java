/*
 * Shows the app name and a version line built from the build's version name and code, under the
 * current project's About label as the title.
 */
package com.jalnelin.android.activity.about;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.productivitymentor.BuildConfig;

/**
 * The app's name and version, under the project's label of the settings' About button.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The title's string is looked up by name at runtime, so each project flavour supplies its
        // own sfAboutButtonText.
        setTitle(MultiProjectUtils.getStringResourcesForId(getApplicationContext(), "sfAboutButtonText"));
        ((TextView) findViewById(R.id.aboutAppName)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.aboutVersion)).setText(
                getString(R.string.sk_about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }
}
