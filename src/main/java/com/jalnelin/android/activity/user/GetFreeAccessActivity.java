/*
 * Hosts the free-access screen: onCreate logs a referral-screen visit, and every onResume replaces
 * the container's content with a new GetFreeAccessFragment.
 */
package com.jalnelin.android.activity.user;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;

public class GetFreeAccessActivity extends AbstractJalneLinActivity {
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.getFreeAccessRoot, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_free_access);
        getEventLogger().logReferralScreenWasVisited(uuid);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // No check is made for an existing fragment, so each resume starts with a fresh fragment
        // and the previous one's state is dropped.
        Fragment fragment = new GetFreeAccessFragment();
        showFragment(fragment);
    }
}
