/*
 * Sign-in event whose description ends with the auth provider, as in "User logged up with email".
 */
package com.jalnelin.android.model.event;

public class UserLoggedInEvent extends Event {


    private String auth_provider;

    UserLoggedInEvent(String auth_provider, String source) {
        super(source);
        this.auth_provider = auth_provider;
    }

    @Override
    public String getDescription() {
        return "User logged up with " + auth_provider;
    }
}
