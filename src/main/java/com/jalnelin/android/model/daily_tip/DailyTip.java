/*
 * Holds one tip's id, text, optional image URL and importance, read-only after construction.
 */
package com.jalnelin.android.model.daily_tip;

public class DailyTip {

    private Long id;
    private String content;
    private String imageUrl;
    private int importance;

    /**
     * Tips built without an image get a null imageUrl, and the primitive id is boxed into the Long
     * field.
     */
    DailyTip(long id, String content, int importance) {
        this(id, content, null, importance);
    }

    DailyTip(Long id, String content, String imageUrl, int importance) {
        this.id = id;
        this.content = content;
        this.imageUrl = imageUrl;
        this.importance = importance;
    }

    public String getContent() {
        return content;
    }
    public Long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImportance() {
        return importance;
    }
}
