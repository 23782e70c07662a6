/*
 * Provides ResultParser implementations, one per row shape, that read Cursor rows into books,
 * habits, user habits, completed habits, daily tips, votes or plain long values. Every parser runs
 * the same loop: call moveToNext until it returns false, convert the current row by column name,
 * and add the result to a LinkedHashSet, which keeps cursor order and drops objects that are
 * equal. Parsers neither rewind nor close the cursor, so the caller passes a cursor positioned
 * before the first row it wants read and closes it afterwards.
 */
package com.jalnelin.android.repository;

import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BooksFactory;
import com.jalnelin.android.model.daily_tip.DailyTip;
import com.jalnelin.android.model.daily_tip.DailyTipsFactory;
import com.jalnelin.android.model.habit.CompletedHabit;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.UserHabitPushNotificationTime;
import com.jalnelin.android.model.habit.verification.UserHabitVote;
import com.jalnelin.android.model.repository.UserRepository;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

class ResultParserFactory {

    static BookParser bookParser() {
        return new BookParser();
    }

    static ResultParser<Long> booksIdsParser() {
        return new BookIdsParser();
    }

    static ResultParser<CompletedHabit> completedHabits() {
        return new CompletedHabitsParser();
    }

    static ResultParser<DailyTip> dailyTipParser() {
        return new DailyTipsParser();
    }

    static ResultParser<Long> habitsIdsParser() {
        return new HabitsIdsParser();
    }

    static ResultParser<Habit> habitsParser() {
        return new HabitsParser();
    }

    /**
     * Generic single-column reader that returns the distinct long values of columnName. For
     * example, a cursor whose rows hold 3, 5 and 3 gives {3, 5}.
     */
    static ResultParser<Long> longFieldParser(String columnName) {
        return new LongFieldParser(columnName);
    }

    static ResultParser<UserHabitVote> userHabitVotesParser() {
        return new UserHabitVotesParser();
    }

    /**
     * The parser holds the repository only through a WeakReference, so it does not keep the
     * repository reachable. UserHabitsParser shows what happens once the repository has been
     * collected.
     */
    static ResultParser<UserHabit> userHabitsParser(UserRepository userRepository) {
        return new UserHabitsParser(userRepository);
    }

    private static class DailyTipsParser implements ResultParser<DailyTip> {

        @Override
        @NonNull
        public Set<DailyTip> parse(Cursor cursor) {
            Set<DailyTip> dailyTips = new LinkedHashSet<>();
            // On a fresh cursor, moveToNext steps onto the first row. On an empty cursor it
            // returns false at once, and the parser returns an empty set.
            while (cursor.moveToNext()) {
                dailyTips.add(rowToDailyTip(cursor));
            }
            return dailyTips;
        }

        private DailyTip rowToDailyTip(Cursor cursor) {
            return DailyTipsFactory.createDailyTip(
              cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
              cursor.getString(cursor.getColumnIndex("content")),
              cursor.getString(cursor.getColumnIndex("image_url")),
              cursor.getInt(cursor.getColumnIndex("importance"))
            );
        }
    }

    private static class HabitsIdsParser implements ResultParser<Long> {

        @Override
        @NonNull
        public Set<Long> parse(Cursor cursor) {
            Set<Long> habits = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                habits.add(rowToHabitId(cursor));
            }
            return habits;
        }

        private Long rowToHabitId(Cursor cursor) {
            // Reads only the _ID column, so any query that projects _id can be fed to this parser.
            return cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        }
    }

    static class BookIdsParser implements ResultParser<Long> {

        @Override
        @NonNull
        public Set<Long> parse(Cursor cursor) {
            Set<Long> books = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                books.add(rowToBookId(cursor));
            }
            return books;
        }

        private Long rowToBookId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        }
    }

    static class BookParser implements ResultParser<Book> {

        @Override
        @NonNull
        public Set<Book> parse(Cursor cursor) {
            Set<Book> books = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                books.add(rowToBook(cursor));
            }
            return books;
        }

        private Book rowToBook(Cursor cursor) {
            // Columns are mapped by name, and every one listed here must be in the projection. The
            // two arguments before rating are not read from the cursor; they are always false and
            // null. is_active becomes true only for a stored value above zero.
            return BooksFactory.createBook(
              cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
              cursor.getString(cursor.getColumnIndex("title")),
              cursor.getString(cursor.getColumnIndex("author")),
              cursor.getString(cursor.getColumnIndex("category")),
              cursor.getString(cursor.getColumnIndex("banner")),
              cursor.getString(cursor.getColumnIndex("full_cover")),
              cursor.getInt(cursor.getColumnIndex("is_active")) > 0,
              cursor.getString(cursor.getColumnIndex("introduction")),
              cursor.getString(cursor.getColumnIndex("amazon_url")),
              cursor.getInt(cursor.getColumnIndex("importance")),
              cursor.getString(cursor.getColumnIndex("top_cover")),
              cursor.getLong(cursor.getColumnIndex("users_practising")),
              false,
              null,
              cursor.getFloat(cursor.getColumnIndex("rating"))
            );
        }
    }

    private static class CompletedHabitsParser implements ResultParser<CompletedHabit> {

        @Override
        @NonNull
        public Set<CompletedHabit> parse(Cursor cursor) {
            Set<CompletedHabit> completedHabits = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                completedHabits.add(rowToCompletedHabit(cursor));
            }
            return completedHabits;
        }

        private CompletedHabit rowToCompletedHabit(Cursor cursor) {
            // Each row pairs a habit_id with a timestamp, so several completions of one habit stay
            // separate entries as long as their CompletedHabit objects are not equal.
            return HabitFactory.createCompletedHabit(
              cursor.getLong(cursor.getColumnIndex("habit_id")),
              cursor.getLong(cursor.getColumnIndex("timestamp"))
            );
        }
    }

    private static class LongFieldParser implements ResultParser<Long> {

        private String columnName;

        private LongFieldParser() {
        }

        LongFieldParser(String columnName) {
            this.columnName = columnName;
        }

        @Override
        @NonNull
        public Set<Long> parse(Cursor cursor) {
            Set<Long> longSet = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                longSet.add(rowToLong(cursor));
            }
            return longSet;
        }

        private Long rowToLong(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(columnName));
        }
    }

    static class UserHabitsParser implements ResultParser<UserHabit> {

        /**
         * If the repository has been garbage collected, get() returns null, and that null is what
         * the repository-based branch below passes to HabitFactory.
         */
        private WeakReference<UserRepository> userRepository;

        UserHabitsParser(UserRepository userRepository) {
            this.userRepository = new WeakReference<>(userRepository);
        }

        @Override
        @NonNull
        public Set<UserHabit> parse(Cursor cursor) {
            Set<UserHabit> userHabits = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                userHabits.add(rowToUserHabit(cursor));
            }
            return userHabits;
        }

        private UserHabit rowToUserHabit(Cursor cursor) {
            // Every column read here is listed in UserHabitContract.FeedEntry.ALL_COLUMNS, so a
            // query using that projection supplies all of them.
            long habitId = cursor.getLong(cursor.getColumnIndex(UserHabitContract.FeedEntry.COLUMN_NAME_HABIT_ID));
            long createTime = cursor.getLong(cursor.getColumnIndex(UserHabitContract.FeedEntry.COLUMN_CREATE_TIME));
            int oldProgress = cursor.getInt(cursor.getColumnIndex(UserHabitContract.FeedEntry.COLUMN_PROGRESS));
            float progressFloat = cursor.getFloat(cursor.getColumnIndex(UserHabitContract.FeedEntry.COLUMN_PROGRESS_FLOAT));
            long lastVote = cursor.getLong(cursor.getColumnIndex(UserHabitContract.FeedEntry.COLUMN_LAST_VOTE));
            int totalToRepeat = cursor.getInt(
              cursor.getColumnIndex(UserHabitContract.FeedEntry.COLUMN_TOTAL_TO_REPEAT)
            );
            String userNote = cursor.getString(cursor.getColumnIndex(UserHabitContract.FeedEntry.COLUMN_USER_NOTE));
            String pushJson = cursor.getString(cursor.getColumnIndex(UserHabitContract.FeedEntry.COLUMN_PUSH_TIME));
            // A NULL push_notification_time gives a null push time. Text that Gson cannot parse
            // makes fromJson throw, which ends the whole parse.
            UserHabitPushNotificationTime pushTime = pushJson != null ? new Gson().fromJson(pushJson,
              UserHabitPushNotificationTime.class) : null;

            // The table defaults are progress 20 and progress_float 0.0. A row with progress_float
            // 0.0 and progress 20 takes the direct path with progress 0.0. A row with
            // progress_float 0.0 and progress 35 takes the repository path. Any non-zero
            // progress_float takes the direct path. oldProgress is used only in this test.
            if (progressFloat == 0f && oldProgress != 20) {
                // float progress not stored yet: let the factory derive it through the user repository
                return HabitFactory.createUserHabit(
                  userRepository.get(),
                  habitId,
                  createTime,
                  lastVote,
                  totalToRepeat,
                  userNote,
                  pushTime
                );
            } else
                return HabitFactory.createUserHabit(habitId, createTime, progressFloat, lastVote, totalToRepeat, userNote, pushTime);
        }
    }

    static class HabitsParser implements ResultParser<Habit> {

        /**
         * Private, yet habitsParser() can call it because the enclosing class may use a nested
         * class's private constructor.
         */
        private HabitsParser() {
        }

        @Override
        @NonNull
        public Set<Habit> parse(Cursor cursor) {
            Set<Habit> habits = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                habits.add(rowToHabit(cursor));
            }
            return habits;
        }

        private Habit rowToHabit(Cursor cursor) {
            Long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            Long bookId = cursor.getLong(cursor.getColumnIndex("book_id"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String habitCategory = cursor.getString(cursor.getColumnIndex("habit_category"));
            boolean isActive = cursor.getInt(cursor.getColumnIndex("is_active")) > 0;
            String longTitle = cursor.getString(cursor.getColumnIndex("long_title"));
            String shortTitle = cursor.getString(cursor.getColumnIndex("short_title"));
            String thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
            String howTo = cursor.getString(cursor.getColumnIndex("how_to"));
            int importance = cursor.getInt(cursor.getColumnIndex("importance"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String cover = cursor.getString(cursor.getColumnIndex("cover"));
            // is_active counts as true only above zero, while is_free counts as true for any
            // non-zero value, so a stored -1 means inactive but free.
            boolean isFree = cursor.getInt(cursor.getColumnIndex("is_free")) != 0;
            Book book = null;

            // book columns are only present when the query joined the book table
            if (cursor.getColumnIndex("author") > -1) {
                // Only author is tested, yet title and top_cover are read as well, so any query
                // that projects author must also project title and top_cover.
                String bookAuthor = cursor.getString(cursor.getColumnIndex("author"));
                book = BooksFactory.createBook(
                  cursor.getString(cursor.getColumnIndex("title")),
                  bookAuthor,
                  cursor.getString(cursor.getColumnIndex("top_cover"))
                );
            }

            // Habit.HabitType.valueOf needs the stored type text to match a constant name exactly,
            // case included. Any other text throws IllegalArgumentException, and a NULL type
            // throws NullPointerException; either one ends the parse.
            return HabitFactory.createHabit(
              id,
              bookId,
              habitCategory,
              longTitle,
              description,
              shortTitle,
              thumbnail,
              cover,
              isActive,
              importance,
              howTo,
              Habit.HabitType.valueOf(type),
              book,
              isFree
            );
        }
    }

    private static class UserHabitVotesParser implements ResultParser<UserHabitVote> {

        @Override
        @NonNull
        public Set<UserHabitVote> parse(Cursor cursor) {
            Set<UserHabitVote> userHabitVotes = new LinkedHashSet<>();
            while (cursor.moveToNext()) {
                userHabitVotes.add(rowToUserHabitVote(cursor));
            }
            return userHabitVotes;
        }

        private UserHabitVote rowToUserHabitVote(Cursor cursor) {
            long habitId = cursor.getLong(cursor.getColumnIndex("habit_id"));
            int vote = cursor.getInt(cursor.getColumnIndex("vote"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

            // vote holds the enum ordinal: 0 maps to the first VOTE constant, 1 to the second, and
            // so on. Reordering or inserting VOTE constants therefore changes the meaning of
            // stored rows, and a value outside the range throws ArrayIndexOutOfBoundsException.
            return new UserHabitVote(habitId, UserHabitVote.VOTE.values()[vote], timestamp);
        }
    }
}
