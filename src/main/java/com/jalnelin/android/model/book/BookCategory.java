/*
 * Serializable book category that holds its book ids, name, key, icon, importance and a special
 * flag. Equality and hash use the key alone, while ordering uses importance alone.
 */
package com.jalnelin.android.model.book;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

public class BookCategory implements Comparable<BookCategory>, Serializable {

    private List<Long> bookIds;
    private String name;
    private String key;
    private boolean isSpecial;
    private String icon;
    private int importance;

    BookCategory(List<Long> bookIds,
                 String name,
                 String key,
                 boolean isSpecial,
                 String icon,
                 int importance) {
        this.bookIds = bookIds;
        this.name = name;
        this.key = key;
        this.isSpecial = isSpecial;
        this.icon = icon;
        this.importance = importance;
    }

    /**
     * Ascending importance, so lower importance sorts first. Two categories with different keys
     * but the same importance compare as 0 even though equals returns false.
     */
    @Override
    public int compareTo(@NonNull BookCategory another) {
        if (this.importance > another.getImportance()) {
            return 1;
        } else if (this.importance < another.getImportance()) {
            return -1;
        } else return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        BookCategory bookCategory = (BookCategory) obj;
        // Only the key decides equality, so two instances with the same key but different names or
        // book lists are equal.
        return bookCategory.getKey().equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public List<Long> getBookIds() {
        return bookIds;
    }

    /**
     * Marked nullable, so callers must handle a category that has no icon.
     */
    @Nullable
    public String getIcon() {
        return icon;
    }

    public int getImportance() {
        return importance;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    @Override
    public String toString() {
        return "key: " + key + ", name: " + name;
    }
}
