/*
 * Event for clicking to copy the referral link, with a fixed description.
 */
package com.jalnelin.android.model.event;

class CopyReferralLinkWasClicked extends Event {

    CopyReferralLinkWasClicked(String uuid) {
        super(uuid);
    }

    @Override
    public String getDescription() {
        return "Clicked: Copy referral link";
    }
}
