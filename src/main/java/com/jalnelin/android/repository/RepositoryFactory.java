/*
 * Builds the app's repositories and DAOs from a Context, and each one draws on one of three
 * stores: a named SharedPreferences file opened in private mode, a DBHelper shared by all
 * SQL-backed repositories, or the Room database from AppDatabase. Each get*Repository call
 * constructs a new wrapper object. The DBHelper is created by the first call that needs it and is
 * reused after that. The SQL repositories also receive a parser object that turns their query
 * results into model objects.
 */
package com.jalnelin.android.repository;

import android.content.Context;

import com.jalnelin.android.database.AppDatabase;
import com.jalnelin.android.database.BookDao;
import com.jalnelin.android.database.EvaluationAnswerDao;
import com.jalnelin.android.database.EvaluationQuestionDao;
import com.jalnelin.android.database.EvaluationQuestionSequencyDao;
import com.jalnelin.android.database.EvaluationResultDao;
import com.jalnelin.android.database.SkillDao;
import com.jalnelin.android.database.SkillHabitDao;
import com.jalnelin.android.model.rate.AppRateRepository;
import com.jalnelin.android.model.repository.BooksRepository;
import com.jalnelin.android.model.repository.DailyTipRepository;
import com.jalnelin.android.model.repository.EventRepository;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.model.repository.UserRepository;
import com.jalnelin.android.model.swipe_dialog.SwipeDialogRepository;
import com.jalnelin.android.service.firebase.FirebaseRepository;

public class RepositoryFactory {

    /**
     * Single DBHelper for the whole process, filled lazily by getDBHelper. It stays null until a
     * books, daily tip, event, habits or user repository is first requested.
     */
    private static DBHelper dbHelper;

    public static AppRateRepository getAppRateRepository(Context context) {
        return new AppRateRepositoryImpl(context.getSharedPreferences("APP_RATE_SETTINGS", Context.MODE_PRIVATE));
    }

    public static BookCategoriesRepository getBookCategoriesRepository(Context context) {
        return new BookCategoriesRepository(context.getSharedPreferences("BOOK_CATEGORIES_REPOSITORY", Context.MODE_PRIVATE));
    }

    public static BookChaptersRepository getBookChaptersRepository(Context context) {
        return new BookChaptersRepository(context.getSharedPreferences("BOOK_CHAPTERS_REPOSITORY", Context.MODE_PRIVATE));
    }

    /**
     * Each DAO getter goes through getRoomDatabase, so every DAO comes from whatever database
     * AppDatabase.getInMemoryDatabase returns for this context.
     */
    public static BookDao getBookDao(Context context) {
        return getRoomDatabase(context).bookDao();
    }

    public static BooksRepository getBooksRepository(Context context) {
        return new BooksRepositoryImpl(getDBHelper(context), new BookRepositoryParser());
    }

    /**
     * Lazily creates the shared DBHelper on first use from the application context rather than the
     * context passed in, so the static field does not keep a short-lived Activity or Service
     * context alive. Later calls ignore their context argument and return the same helper.
     */
    private static DBHelper getDBHelper(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context.getApplicationContext());
        }
        return dbHelper;
    }

    public static DailyActionsRepository getDailyActionsRepository(Context context) {
        return new DailyActionsRepository(context.getSharedPreferences("DAILY_ACTIONS_REPOSITORY", Context.MODE_PRIVATE));
    }

    public static DailyTipRepository getDailyTipRepository(Context context) {
        return new DailyTipRepositoryImpl(getDBHelper(context));
    }

    public static EvaluationAnswerDao getEvaluationAnswerDao(Context context) {
        return getRoomDatabase(context).evaluationAnswerDao();
    }

    public static EvaluationQuestionDao getEvaluationQuestionDao(Context context) {
        return getRoomDatabase(context).evaluationQuestionDao();
    }

    public static EvaluationQuestionSequencyDao getEvaluationQuestionSequencyDao(Context context) {
        return getRoomDatabase(context).evaluationQuestionSequencyDao();
    }

    public static EvaluationResultDao getEvaluationResultDao(Context context) {
        return getRoomDatabase(context).evaluationResultDao();
    }

    public static EventRepository getEventRepository(Context context) {
        return new EventRepositoryImpl(getDBHelper(context), new EventRepositoryParser());
    }

    public static FirebaseRepository getFirebaseRepository(Context context) {
        return new FirebaseRepository(context.getSharedPreferences("FIREBASE_REPOSITORY", Context.MODE_PRIVATE));
    }

    /**
     * Backed by the HABIT_REPOSITORY preferences file, a separate store from the SQL data that
     * getHabitsRepository works on.
     */
    public static JalneLinRepository getJalneLinRepository(Context context) {
        return new JalneLinRepository(context.getSharedPreferences("HABIT_REPOSITORY", Context.MODE_PRIVATE));
    }

    public static HabitsRepository getHabitsRepository(Context context) {
        return new HabitsRepositoryImpl(getDBHelper(context), new HabitsRepositoryParser());
    }

    public static PopularActionsRepository getPopularActionsRepository(Context context) {
        return new PopularActionsRepository(context.getSharedPreferences("POPULAR_ACTIONS_REPOSITORY", Context.MODE_PRIVATE));
    }

    public static RestOfApiRepository getRestOfApiRepository(Context context) {
        return new RestOfApiRepository(context.getSharedPreferences("REST_OF_API_REPOSITORY", Context.MODE_PRIVATE));
    }

    /**
     * Every Room DAO in this factory is obtained here, so changing which database is returned
     * moves all of them at once.
     */
    private static AppDatabase getRoomDatabase(Context context) {
        return AppDatabase.getInMemoryDatabase(context);
    }

    public static SkillDao getSkillDao(Context context) {
        return getRoomDatabase(context).skillDao();
    }

    public static SkillHabitDao getSkillHabitDao(Context context) {
        return getRoomDatabase(context).skillHabitDao();
    }

    public static SwipeDialogRepository getSwipeDialogRepository(Context context) {
        return new SwipeDialogRepositoryImpl(context.getSharedPreferences("SWIPE_DIALOG_SETTINGS", Context.MODE_PRIVATE));
    }

    /**
     * Uses two stores at once: settings from the USER_SETTINGS preferences file, plus the shared
     * DBHelper for the SQL-backed data.
     */
    public static UserRepository getUserRepository(Context context) {
        return new UserRepositoryImpl(context.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE),
          getDBHelper(context), new UserRepositoryParser());
    }

    /**
     * Opens the same USER_SETTINGS file as getUserRepository, so the two repositories see each
     * other's writes and any key either one uses is shared with the other.
     */
    public static UserSettingsRepository getUserSettingsRepository(Context context) {
        return new UserSettingsRepository(context.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE));
    }

    /**
     * TrendSearchRepository.removeAll clears this whole file, so any other value stored under
     * TREND_SEARCH would be wiped with the trends.
     */
    public static TrendSearchRepository getTrendSearchRepository(Context context) {
        return new TrendSearchRepository(context.getSharedPreferences("TREND_SEARCH", Context.MODE_PRIVATE));
    }
}
