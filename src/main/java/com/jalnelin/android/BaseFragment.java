package com.jalnelin.android;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's pages. The pager adapters call updateView to refresh a page.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void updateView();
}
