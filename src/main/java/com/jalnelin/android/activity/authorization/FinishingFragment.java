/*
 * Logo screen that stays visible while the activity waits to start the next one, and reports
 * FINISHING as its state. Its image is a drawable that MultiProjectUtils resolves by the name
 * "logo" at view creation, using the application context.
 */
package com.jalnelin.android.activity.authorization;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;

public class FinishingFragment extends AbstractAuthFragment {
    public static final String TAG = "logo.frag";

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int getFragmentTheme() {
        return R.style.ThemeMainColorFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lp_logo_fragment;
    }

    @Override
    protected AuthorizationFragmentState getState() {
        return AuthorizationFragmentState.FINISHING;
    }

    @Override
    protected void onCreateView(ViewGroup view) {
        ((ImageView) view.findViewById(R.id.logo_iv)).setImageDrawable(getResources().getDrawable(MultiProjectUtils.getDrawableResourcesForId(getActivity().getApplicationContext(), "logo")));
    }
}
