/*
 * Event for choosing email sign-up; it holds only the source and a fixed description.
 */
package com.jalnelin.android.model.event;

class UserClickedSignUpWithEmail extends Event {

    UserClickedSignUpWithEmail(String source) {
        super(source);

    }

    @Override
    public String getDescription() {
        return "Clicked: Sign up with email";
    }
}
