/*
 * Turns the downloaded content JSON into model objects through the model factories. Most
 * collections pass through readJsonArray. It walks a named array and gives each element and its
 * 1-based position to an ObjectMapper. It keeps the non-null results in insertion order. Required
 * fields are read with get* methods, which throw JSONException to the caller on absence or a wrong
 * type. Optional fields use opt* methods with defaults. The mapper keeps no state, so its readers
 * can be called in any order on the same object.
 */
package com.jalnelin.android.service.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookCategory;
import com.jalnelin.android.model.book.BookChapters;
import com.jalnelin.android.model.book.BookChaptersEntry;
import com.jalnelin.android.model.book.BooksFactory;
import com.jalnelin.android.model.daily_action.DailyAction;
import com.jalnelin.android.model.daily_action.DailyActionsFactory;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.evaluation.EvaluationQuestion;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.HabitFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentMapper {
    public ContentMapper() {
    }

    @NonNull
    private Habit.HabitType getHabitType(JSONObject jsonObject) {
        return Habit.HabitType.valueOf(jsonObject.optString("action_type", Habit.HabitType.habit.name()));
    }

    /**
     * A missing key or an element that is not an object throws JSONException and abandons the
     * whole set; an element equal, by the model's equals, to one already collected is dropped.
     */
    private <T> Set<T> readJsonArray(JSONObject contentJSON, String key, ObjectMapper<T> objectMapper) throws JSONException {
        Set<T> items = new LinkedHashSet<>();
        JSONArray jsonArray = contentJSON.getJSONArray(key);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemJson = jsonArray.getJSONObject(i);
            // Positions are 1-based, so the third array element is mapped with order 3.
            T object = objectMapper.map(itemJson, i + 1);
            // A mapper returns null to skip an element, as allBooksStructures does for a book
            // without chapters.
            if (object != null) {
                items.add(object);
            }
        }
        return items;
    }

    /**
     * category and banner become empty strings when absent; every other field is required and its
     * absence aborts the whole book list.
     */
    private Book toBook(JSONObject jsonBook, int order) throws JSONException {
        try {
            return BooksFactory.createBook(
                    jsonBook.getLong("id"),
                    jsonBook.getString("title"),
                    jsonBook.getString("author"),
                    jsonBook.optString("category"),
                    jsonBook.optString("banner"),
                    jsonBook.getString("full_cover"),
                    jsonBook.getBoolean("is_active"),
                    jsonBook.getString("introduction"),
                    jsonBook.getString("amazon_url"),
                    order,
                    "",
                    jsonBook.getLong("users_practising"),
                    jsonBook.getBoolean("is_path"),
                    jsonBook.getJSONArray("skills"),
                    (float) jsonBook.getDouble("rating"));
        } catch (JSONException e) {
            // Logs the id before rethrowing; optLong gives 0 when the id itself is missing or not
            // a number.
            EventLogger.debugErrorLog("Exception for book with id=" + jsonBook.optLong("id", 0));
            throw e;
        }
    }

    /**
     * The category's books are a JSON array of book ids, kept in array order.
     */
    private BookCategory toBookCategory(JSONObject jsonCategory, int order) throws JSONException {
        List<Long> books = new ArrayList<>();
        JSONArray jsonArray = jsonCategory.getJSONArray("books");
        for (int i = 0; i < jsonArray.length(); i++) {
            books.add(jsonArray.getLong(i));
        }
        return BooksFactory.createBookCategory(
                books,
                jsonCategory.getString("name"),
                jsonCategory.getString("key"),
                jsonCategory.getBoolean("is_special"),
                jsonCategory.getString("glyph"),
                order);
    }

    /**
     * trendy_search is required; getString converts non-string elements to text instead of
     * failing.
     */
    public List<String> trendsInSearch(JSONObject jsonContent) throws JSONException {
        JSONArray jsonArray = jsonContent.getJSONArray("trendy_search");
        List<String> trends = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            trends.add(jsonArray.getString(i));
        }
        return trends;
    }

    /**
     * Each category's order is its 1-based position in the categories array.
     */
    public Set<BookCategory> allBookCategories(JSONObject contentJSON) throws JSONException {
        return readJsonArray(contentJSON, "categories", new ObjectMapper<BookCategory>() {
            @Override
            public BookCategory map(JSONObject jsonCategory, int order) throws JSONException {
                return toBookCategory(jsonCategory, order);
            }
        });
    }

    /**
     * Each book's order is its 1-based position in the books array.
     */
    public Set<Book> allBooks(JSONObject contentJSON) throws JSONException {
        return readJsonArray(contentJSON, "books", new ObjectMapper<Book>() {
            @Override
            public Book map(JSONObject jsonBook, int order) throws JSONException {
                return toBook(jsonBook, order);
            }
        });
    }

    /**
     * Reads the same books array as allBooks but keeps only each book's id and its chapters.
     */
    Set<BookChapters> allBooksStructures(JSONObject contentJSON) throws JSONException {
        return readJsonArray(contentJSON, "books", new ObjectMapper<BookChapters>() {
            private BookChapters toBookStructure(JSONObject jsonBook, int order) throws JSONException {
                // A book without a chapters array maps to null, and readJsonArray drops it.
                JSONArray chaptersJson = jsonBook.optJSONArray("chapters");
                if (chaptersJson != null) {
                    List<BookChaptersEntry> chapters = new ArrayList<>();
                    for (int i = 0; i < chaptersJson.length(); i++) {
                        // A chapter without a "habits" array gets no habits: optJSONArray gives
                        // null when it is absent.
                        JSONArray jsonArray = chaptersJson.getJSONObject(i).optJSONArray("habits");
                        List<Long> habitIds = new ArrayList<>();
                        // The null check sits in the loop condition, so an absent habits array
                        // gives an empty id list; ids are read as int and widened to long.
                        for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                            habitIds.add((long) jsonArray.getInt(j));
                        }
                        // Chapter id defaults to 0, and title and content default to null when
                        // absent.
                        chapters.add(BooksFactory.createBookChaptersEntry(
                                chaptersJson.getJSONObject(i).optLong("id", 0L),
                                chaptersJson.getJSONObject(i).optString("title", null),
                                chaptersJson.getJSONObject(i).optString("content", null),
                                habitIds
                        ));
                    }
                    // id is required only for books that have chapters.
                    return BooksFactory.createBookChapters(jsonBook.getLong("id"), chapters);
                }
                return null;
            }

            @Override
            public BookChapters map(JSONObject jsonBook, int order) throws JSONException {
                return toBookStructure(jsonBook, order);
            }
        });
    }

    /**
     * daily_actions is an object, not an array: each key becomes one DailyAction together with its
     * numeric value, and a non-numeric value throws JSONException.
     */
    public Set<DailyAction> allDailyActions(JSONObject contentJSON) throws JSONException {
        JSONObject dailyActionsJsonObject = contentJSON.getJSONObject("daily_actions");
        Iterator<String> iterator = dailyActionsJsonObject.keys();
        // Sized to the entry count, since each key yields exactly one add.
        Set<DailyAction> set = new LinkedHashSet<>(dailyActionsJsonObject.length());
        while (iterator.hasNext()) {
            String key = iterator.next();
            long value = dailyActionsJsonObject.getLong(key);
            set.add(DailyActionsFactory.createDailyAction(key, value));
        }
        return set;
    }

    public Set<EvaluationQuestion> allEvaluationQuestion(JSONObject contentJSON) throws JSONException {
        return readJsonArray(contentJSON, "evaluation_questions", new ObjectMapper<EvaluationQuestion>() {
            @Override
            public EvaluationQuestion map(JSONObject jsonQuestion, int order) throws JSONException {
                // Only scale is optional and defaults to null.
                return EvaluationFactory.createEvaluationQuestion(
                        jsonQuestion.getLong("id"),
                        jsonQuestion.getString("title"),
                        jsonQuestion.getString("description"),
                        jsonQuestion.optString("scale", null),
                        (float) jsonQuestion.getDouble("weight"),
                        Integer.valueOf(jsonQuestion.getString("required_points") != null && !jsonQuestion.getString("required_points").equals("null") ? jsonQuestion.getString("required_points") : "0"));
            }
        });
    }

    public Set<Habit> allHabits(JSONObject contentJSON) throws JSONException {
        return readJsonArray(contentJSON, "habits", new ObjectMapper<Habit>() {
            @Override
            public Habit map(JSONObject jsonHabit, int order) throws JSONException {
                // The evaluation_question_sequence array is required and keeps the order of the
                // question ids for the habit.
                JSONArray jsonArray = jsonHabit.getJSONArray("evaluation_question_sequence");
                List<Integer> questionIds = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    questionIds.add(jsonArray.getInt(i));
                }
                // short_title and cover default to null, and the habit type comes from action_type
                // via getHabitType.
                return HabitFactory.createHabit(
                        jsonHabit.getLong("id"),
                        jsonHabit.getLong("book_id"),
                        jsonHabit.getString("habit_category"),
                        jsonHabit.getString("title"),
                        jsonHabit.getString("desc"),
                        jsonHabit.optString("short_title", null),
                        jsonHabit.getString("thumbnail_raw"),
                        jsonHabit.optString("cover", null),
                        jsonHabit.getBoolean("is_active"),
                        order,
                        jsonHabit.getString("howto"),
                        getHabitType(jsonHabit),
                        jsonHabit.getBoolean("is_free"),
                        questionIds);
            }
        });
    }

    /**
     * popular_actions holds habit ids, read as int and widened to long in array order.
     */
    public List<Long> allPopularActions(JSONObject contentJSON) throws JSONException {
        JSONArray jsonArray = contentJSON.getJSONArray("popular_actions");
        List<Long> habitIds = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            habitIds.add((long) jsonArray.getInt(i));
        }
        return habitIds;
    }

    /**
     * optString gives an empty string when the key is absent, so this reader and the next two
     * never throw.
     */
    public String communityPageUrl(JSONObject contentJSON) {
        return contentJSON.optString("community_page");
    }

    public String introductionVideoId(JSONObject contentJSON) {
        return contentJSON.optString("introduction_video");
    }

    public String referralLink(JSONObject contentJSON) {
        return contentJSON.optString("referral");
    }

    /**
     * index is the element's 1-based position in the array; a null result means the element is
     * skipped.
     */
    interface ObjectMapper<T> {
        @Nullable
        T map(JSONObject jsonObject, int index) throws JSONException;
    }

}
