/*
 * Feedback event whose text serves as the item id and, after a header chosen by the caller, as the
 * description.
 */
package com.jalnelin.android.model.event;

class UserSentFeedbackEvent extends Event {

    private String feedback = "";
    private String headerText = "";

    /**
     * The header is prepended with no separator, so it must carry its own trailing space.
     */
    UserSentFeedbackEvent(String feedback, String headerText, String source) {
        super(source);
        this.feedback = feedback;
        this.headerText = headerText;
        setItemId(this.feedback);
    }

    @Override
    public String getDescription() {
        return headerText + feedback;
    }
}
