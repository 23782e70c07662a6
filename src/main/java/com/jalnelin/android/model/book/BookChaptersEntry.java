/*
 * One chapter of a book: its id, title, content text and the Long ids of habits linked to it. Only
 * code in this package can create one.
 */
package com.jalnelin.android.model.book;

import java.util.List;

public class BookChaptersEntry {
    private Long id;
    private String title;
    private String content;
    private List<Long> habits;

    BookChaptersEntry(Long id, String title, String content, List<Long> habits){
        this.id = id;
        this.title = title;
        this.content = content;
        this.habits = habits;
    }

    public String getContent() {
        return content;
    }

    public List<Long> getHabits() {
        return habits;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
