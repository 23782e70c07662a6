/*
 * Hosts the contact form: the layout provides a container, and the first resume places a
 * ContactUsFragment in it.
 */
package com.jalnelin.android.activity.user;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;

public class ContactUsActivity extends AbstractJalneLinActivity {
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // commitAllowingStateLoss commits even after state has been saved, at the risk of the
        // change being lost if the activity is restored.
        ft.replace(R.id.contact_us_container, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown once; a later resume keeps the fragment and the feedback typed into it.
        if (getSupportFragmentManager().findFragmentById(R.id.contact_us_container) == null) {
            Fragment fragment = new ContactUsFragment();
            showFragment(fragment);
        }
    }
}
