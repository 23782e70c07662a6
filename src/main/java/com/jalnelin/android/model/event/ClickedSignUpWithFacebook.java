/*
 * Event for clicking sign-up with Facebook, described by a fixed label.
 */
package com.jalnelin.android.model.event;

class ClickedSignUpWithFacebook extends Event {

    ClickedSignUpWithFacebook(String uuid) {
        super(uuid);
    }
    @Override
    public String getDescription() {
        return "Clicked: Sign up with Facebook";
    }
}
