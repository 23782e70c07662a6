/*
 * Declares the Book table's columns as public fields, which Room fills through the all-argument
 * constructor and BookDao reads and writes.
 */
package com.jalnelin.android.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room row of a downloaded book; path books (isPath) are listed as pathways.
 */
@Entity
public class Book {
    /**
     * The id is given by the caller, not generated, so inserting an id that is already stored
     * fails under Room's default insert conflict handling.
     */
    @PrimaryKey
    public long id;
    public String title;
    public String introduction;
    public String author;
    /**
     * BookDao.getAllMainPathways selects books by this flag.
     */
    public boolean isPath;
    public boolean active;
    public String topCover;
    public String fullCover;
    public String banner;
    public String amazonUrl;
    public String category;
    public long usersPractising;

    public Book(long id, String title, String introduction, String author, boolean isPath, boolean active,
                String topCover, String fullCover, String banner, String amazonUrl, String category, long usersPractising) {
        this.id = id;
        this.title = title;
        this.introduction = introduction;
        this.author = author;
        this.isPath = isPath;
        this.active = active;
        this.topCover = topCover;
        this.fullCover = fullCover;
        this.banner = banner;
        this.amazonUrl = amazonUrl;
        this.category = category;
        this.usersPractising = usersPractising;
    }
}
