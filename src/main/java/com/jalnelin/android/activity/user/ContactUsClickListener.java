package com.jalnelin.android.activity.user;

import android.view.View;

/**
 * For lambda in {@link com.jalnelin.android.activity.user.ContactUsFragment}
 *
 * @see com.jalnelin.android.activity.user.ContactUsFragment
 */
public final class ContactUsClickListener implements View.OnClickListener {

	/**
	 * The fragment every click is forwarded to. It is fixed at construction.
	 */
	private final ContactUsFragment fragment;

	public ContactUsClickListener(ContactUsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// Forwards the click, with the fragment and the clicked view, to a static handler on
		// ContactUsFragment.
		ContactUsFragment.
				 _lambda$onCreateView$0(fragment, view);
	}
}
