/*
 * Event for a referral link share click, with a fixed description and no item id.
 */
package com.jalnelin.android.model.event;

class ReferralLinkWasClicked extends Event {


    ReferralLinkWasClicked(String source) {
        super(source);
    }

    @Override
    public String getDescription() {
        return "Clicked: Share referral link";
    }
}
