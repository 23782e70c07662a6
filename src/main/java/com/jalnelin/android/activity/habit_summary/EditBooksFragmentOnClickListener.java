package com.jalnelin.android.activity.habit_summary;

import android.view.View;

public final class EditBooksFragmentOnClickListener implements View.OnClickListener {

    private final EditBooksFragment fragment;

    public EditBooksFragmentOnClickListener(EditBooksFragment editBooksFragment) {
        fragment = editBooksFragment;
    }

    /**
     * Forwards every click to EditBooksFragment._lambda$onCreateView$0 together with the fragment
     * given at construction.
     */
    @Override
    public final void onClick(View view) {
        EditBooksFragment._lambda$onCreateView$0(fragment, view);
    }
}
