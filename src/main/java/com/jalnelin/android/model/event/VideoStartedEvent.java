/*
 * Event for a started video; it holds the source and a fixed description.
 */
package com.jalnelin.android.model.event;

public class VideoStartedEvent extends Event {

    VideoStartedEvent(String source) {
        super(source);
    }

    @Override
    public String getDescription() {
        return "Video started";
    }
}
