/*
 * Catalog entry for a habit, action or principle: its texts, images, importance, activity and free
 * flags, and an optional ordered list of evaluation question ids. HabitFactory builds instances
 * through the package-private constructors. Habits persists them, and UserHabitsWrapper pairs them
 * with per-user progress. Only title, howTo and the question list can change after construction;
 * the linked Book is set only by the constructor that takes it, and the author and book-title
 * getters read through it.
 */
package com.jalnelin.android.model.habit;

import androidx.annotation.Nullable;

import com.jalnelin.android.model.book.Book;

import java.util.List;

public class Habit {

    /**
     * Kind of entry. isHabit, isAction and isPrinciple compare against these constants.
     */
    public enum HabitType {habit, action, principle}

    private Long bookId;
    /**
     * Set only by the constructor that takes a Book; every other path leaves it null, so getAuthor
     * and getBookTitle then return null.
     */
    private Book book;
    private String description;
    private String habitCategory;
    private String shortTitle;
    private String thumbnail;
    private String cover;
    private Long id;
    private int importance;
    private boolean isActive;
    private String title;
    private HabitType type;
    private boolean isFree;
    private String howTo;
    /**
     * Ordered question ids. Habits.addNewHabits turns the index of each id into its sequence
     * position.
     */
    private List<Integer> evaluationQuestionSequency;

    /**
     * Delegates to the field-by-field constructor, then attaches the book. The question list stays
     * null on this path.
     */
    Habit(Long id, Long bookId, String habitCategory, String title, String description, @Nullable String shortTitle,
          boolean isActive, String thumbnail, String cover, int importance, String howTo,
          HabitType type, Book book, boolean isFree) {

        this(id, bookId, habitCategory, title, description, shortTitle, isActive, thumbnail, cover, importance, howTo, type, isFree);
        this.book = book;
    }

    /**
     * Leaves both book and evaluationQuestionSequency null.
     */
    Habit(Long id, Long bookId, String habitCategory, String title, String description, @Nullable String shortTitle,
          boolean isActive, String thumbnail, String cover, int importance, String howTo,
          HabitType type, boolean isFree) {
        this.id = id;
        this.bookId = bookId;
        this.habitCategory = habitCategory;
        this.title = title;
        this.description = description;
        this.shortTitle = shortTitle;
        this.isActive = isActive;
        this.thumbnail = thumbnail;
        this.cover = cover;
        this.importance = importance;
        this.howTo = howTo;
        this.type = type;
        this.isFree = isFree;
    }

    /**
     * Same as the previous constructor but also stores the question list; book stays null here.
     */
    Habit(Long id, Long bookId, String habitCategory, String title, String description, @Nullable String shortTitle,
          boolean isActive, String thumbnail, String cover, int importance, String howTo,
          HabitType type, boolean isFree, List<Integer> evaluationQuestionSequency) {
        this.id = id;
        this.bookId = bookId;
        this.habitCategory = habitCategory;
        this.title = title;
        this.description = description;
        this.shortTitle = shortTitle;
        this.isActive = isActive;
        this.thumbnail = thumbnail;
        this.cover = cover;
        this.importance = importance;
        this.howTo = howTo;
        this.type = type;
        this.isFree = isFree;
        this.evaluationQuestionSequency = evaluationQuestionSequency;
    }

    public String getAuthor() {
        // Null-safe: returns null when no Book was attached rather than throwing.
        return book != null ? book.getAuthor() : null;
    }

    public Book getBook() {
        return book;
    }

    public Long getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return book != null ? book.getTitle() : null;
    }

    @Nullable
    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public List<Integer> getEvaluationQuestionSequency() {
        return evaluationQuestionSequency;
    }

    public String getHabitCategory() {
        return habitCategory;
    }

    public String getHowTo() {
        return howTo;
    }

    public Long getId() {
        return id;
    }

    public int getImportance() {
        return importance;
    }

    @Nullable
    public String getShortTitle() {
        return shortTitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public HabitType getType() {
        return type;
    }

    public boolean isAction() {
        // Calling equals on the constant means a null type yields false instead of a
        // NullPointerException.
        return Habit.HabitType.action.equals(this.type);
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isCustomHabit() {
        // The null check must come first, because the comparison with 0 unboxes the Long. For
        // example, a habit from createCustomHabit has a null bookId and counts as custom, and so
        // does one stored with bookId 0.
        return bookId == null
                || bookId == 0;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isHabit() {
        return Habit.HabitType.habit.equals(this.type);
    }

    public boolean isPrinciple() {
        return Habit.HabitType.principle.equals(this.type);
    }

    public void setEvaluationQuestionSequency(List<Integer> evaluationQuestionSequency) {
        this.evaluationQuestionSequency = evaluationQuestionSequency;
    }

    public void setHowTo(String howTo) {
        this.howTo = howTo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // The output omits howTo, isFree and the question list.
        return "{" +
                "author=" + getAuthor() +
                ", title=" + getTitle() +
                ", bookTitle =" + getBookTitle() +
                ", description=" + getDescription() +
                ", habitCategory=" + getHabitCategory() +
                ", shortTitle=" + getShortTitle() +
                ", thumbnail=" + getThumbnail() +
                ", cover=" + getCover() +
                ", bookId=" + getBookId() +
                ", id=" + getId() +
                ", importance=" + getImportance() +
                ", isActive=" + isActive() +
                ", type=" + getType() +
                "}";
    }
}
