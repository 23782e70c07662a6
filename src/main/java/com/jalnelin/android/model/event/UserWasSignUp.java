/*
 * Sign-up event recording the provider in its description, as in "Signed up: via email".
 */
package com.jalnelin.android.model.event;

class UserWasSignUp extends Event {

    private String provider;

    UserWasSignUp(String provider, String source) {
        super(source);
        this.provider = provider;
    }

    @Override
    public String getDescription() {
        return "Signed up: via " + provider;
    }

}
