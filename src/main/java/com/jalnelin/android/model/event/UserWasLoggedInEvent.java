/*
 * Login event whose description is "Logged in: via " followed by the provider, as in "Logged in:
 * via email".
 */
package com.jalnelin.android.model.event;

class UserWasLoggedInEvent extends Event {

    private String provider = "";

    UserWasLoggedInEvent(String provider, String source) {
        super(source);
        this.provider = provider;
    }

    @Override
    public String getDescription() {
        return "Logged in: via " + provider;
    }
}
