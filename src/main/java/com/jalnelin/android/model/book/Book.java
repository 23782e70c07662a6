/*
 * Immutable catalogue entry for a book, holding titles, cover images, an importance rank, a count
 * of practising users, a rating and a skills JSONArray. The constructor is package-private, so
 * only code in this package can build one. Books order by how many users practise them.
 */
package com.jalnelin.android.model.book;

import androidx.annotation.Nullable;

import org.json.JSONArray;

/**
 * equals and hashCode are inherited from Object, so two Books are equal only when they are the
 * same instance; BookInteresting's equality depends on this.
 */
public class Book implements Comparable<Book> {

    private Long id;
    private String title;
    private String author;
    private String category;
    private String banner;
    private String fullCover;
    private boolean isActive;
    private String introduction;
    private int importance;
    private String amazonUrl;
    private String topCover;
    private Long usersPractising;
    private boolean isPath;
    private JSONArray skills;
    private Float rating;

    /**
     * Category is the only parameter marked nullable; the other references are stored as given,
     * without checks.
     */
    Book(Long id,
         String title,
         String author,
         @Nullable String category,
         String banner,
         String fullCover,
         boolean isActive,
         String introduction,
         String amazonUrl,
         int importance,
         String topCover,
         Long usersPractising,
         boolean isPath,
         JSONArray skills,
         Float rating) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.category = category;
        this.banner = banner;
        this.fullCover = fullCover;
        this.isActive = isActive;
        this.introduction = introduction;
        this.amazonUrl = amazonUrl;
        this.importance = importance;
        this.topCover = topCover;
        this.usersPractising = usersPractising;
        this.isPath = isPath;
        this.skills = skills;
        this.rating = rating;
    }

    /**
     * Ascending by usersPractising, so sorting puts the book with the fewest practising users
     * first. Both counts are unboxed, so each Book compared needs a non-null count.
     */
    @Override
    public int compareTo(Book o) {
        return Long.compare(getUsersPractising(), o.getUsersPractising());
    }

    public String getAmazonUrl() {
        return amazonUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * May be null
     */
    @Nullable
    public String getCategory() {
        return category;
    }

    public String getFullCover() {
        return fullCover;
    }

    public Long getId() {
        return id;
    }

    public int getImportance() {
        return importance;
    }

    public String getIntroduction() {
        return introduction;
    }

    /**
     * Returns the same fullCover field as getFullCover; topCover and banner are separate fields.
     */
    public String getLatestCover() {
        return fullCover;
    }

    public Float getRating() {
        return rating;
    }

    public JSONArray getSkills() {
        return skills;
    }

    public String getTitle() {
        return title;
    }

    public String getTopCover() {
        return topCover;
    }

    public Long getUsersPractising() {
        return usersPractising;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isPath() {
        return isPath;
    }

    @Override
    public String toString() {
        return "title = " + title + "," + "id = " + id;
    }
}
