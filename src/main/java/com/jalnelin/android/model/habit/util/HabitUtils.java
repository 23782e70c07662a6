/*
 * Static helpers that decide which habits a user may open, and that gather, convert and order
 * habits and their ids. Availability combines the account's free flag, each habit's own free flag
 * and the habit ids behind the active daily action keys, which getFreeDailyActionsIds builds. Book
 * helpers walk a book's chapters in order and resolve each habit id through the habits repository.
 * putHabitsInOrder matches habits to an id sequence and can leave null gaps, which
 * removeNullValues strips.
 */
package com.jalnelin.android.model.habit.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.facebook.FacebookSdk;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.model.book.BookChapters;
import com.jalnelin.android.model.book.BookChaptersEntry;
import com.jalnelin.android.model.daily_action.DailyAction;
import com.jalnelin.android.model.daily_action.DailyActionUtils;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.Habit;
import com.jalnelin.android.model.habit.UserHabit;
import com.jalnelin.android.model.habit.exploration.UpdatedHabit;
import com.jalnelin.android.model.repository.HabitsRepository;
import com.jalnelin.android.repository.DailyActionsRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HabitUtils {

    /**
     * Returns one entry per habit, keyed by id, in the set's order. A paid user gets true for
     * every habit. A free user gets true only when the habit is free itself or its id is a free
     * daily action habit id. For example, habits 4 (not free) and 9 (free), with free daily action
     * ids {4}, give {4=true, 9=true}.
     */
    public static Map<Long, Boolean> areHabitsAvailableToUser(Context context, Set<Habit> habits) {
        boolean isUserFree = RepositoryFactory.getUserRepository(context).loadUserAccount().isFreeUser();
        Set<Long> freeDailyActionsIds = getFreeDailyActionsIds(context);
        final Map<Long, Boolean> result = new LinkedHashMap<>(habits.size());

        if (!isUserFree) {
            for (Habit habit : habits) {
                result.put(habit.getId(), true);
            }
        } else {
            for (Habit habit : habits) {
                boolean isPremiumHabit = habit.isFree() || freeDailyActionsIds.contains(habit.getId());
                result.put(habit.getId(), isPremiumHabit);
            }
        }

        return result;
    }

    /**
     * Collects every chapter's habit ids first, in chapter order, then resolves each one. Each id
     * must exist, since get() on an absent Optional throws. The LinkedHashSet keeps first-seen
     * order, and an id listed in two chapters collapses only as far as Habit's equals allows.
     */
    public static Set<Habit> extractHabitsFromBookChapters(HabitsRepository habitsRepository,
                                                           BookChapters bookChapters) {
        final List<Long> habitsIds = new ArrayList<>();
        final Set<Habit> habits = new LinkedHashSet<>();

        for (BookChaptersEntry bookChaptersEntry : bookChapters.getChapters()) {
            habitsIds.addAll(bookChaptersEntry.getHabits());
        }

        for (Long habitId : habitsIds) {
            habits.add(habitsRepository.getHabitById(habitId).get());
        }

        return habits;
    }

    /**
     * Resolves a single chapter's ids the same way, so an unknown id throws from get().
     */
    public static Set<Habit> extractHabitsFromChapter(HabitsRepository habitsRepository,
                                                      BookChaptersEntry chapter) {
        final Set<Habit> habits = new LinkedHashSet<>();

        for (Long habitId : chapter.getHabits()) {
            habits.add(habitsRepository.getHabitById(habitId).get());
        }

        return habits;
    }

    /**
     * Returns null rather than a default when no habit has this id, so callers must check before
     * unboxing.
     */
    public static Long getBookIdByHabitId(HabitsRepository habitsRepository, long habitId) {
        final Optional<Habit> habit = habitsRepository.getHabitById(habitId);
        if (habit.isPresent()) {
            return habit.get().getBookId();
        }
        return null;
    }

    /**
     * Maps each active daily action key to its habit id. Keys with no stored daily action are
     * skipped, and two keys that share a habit give one id.
     */
    private static Set<Long> getFreeDailyActionsIds(Context context) {
        final DailyActionsRepository dailyActionsRepository = RepositoryFactory.getDailyActionsRepository(context);
        Set<String> freeHabits = DailyActionUtils.getActiveKeys();
        Set<Long> freeHabitIds = new LinkedHashSet<>();

        for (String habitDayId : freeHabits) {
            DailyAction dailyAction = dailyActionsRepository.load(habitDayId);
            if (dailyAction != null) {
                freeHabitIds.add(dailyAction.getHabitId());
            }
        }

        return freeHabitIds;
    }

    /**
     * Linear scan by id. A miss is logged as an error and returns null, which putHabitsInOrder
     * adds to its list unchanged.
     */
    private static Habit getHabitById(Long habitId, Set<Habit> habits) {
        for (Habit habit : habits) {
            if (habit.getId().equals(habitId)) {
                return habit;
            }
        }

        EventLogger.logError(new Exception("Habit[" + habitId + "] was not found in user habits. " +
                "In consistent system it should never happen."));
        return null;
    }

    public static Set<Long> getHabitIds(Set<UpdatedHabit> updatedHabits) {
        final Set<Long> ids = new LinkedHashSet<>(updatedHabits.size());

        for (UpdatedHabit updatedHabit : updatedHabits) {
            ids.add(updatedHabit.getId());
        }
        return ids;
    }

    /**
     * A habit id that repeats across chapters appears once for each time it occurs. Each id is
     * fetched with its own one-element query, and next() throws if nothing comes back. A book with
     * no stored chapters yields an empty list.
     */
    public static List<Habit> getHabitListFromBook(Context context, long bookId) {
        final BookChapters bookChapters = RepositoryFactory.getBookChaptersRepository(context).load(bookId);
        List<Habit> result = new ArrayList<>();
        if (bookChapters != null) {
            for (BookChaptersEntry bce : bookChapters.getChapters()) {
                for (long habitId : bce.getHabits()) {
                    result.add(RepositoryFactory.getHabitsRepository(context)
                            .getAllHabitsById(Sets.newHashSet(habitId)).iterator().next());
                }
            }
        }
        return result;
    }


    public static List<Habit> getHabitListFromBookForChapterWithTitle(Context context, long bookId, String title) {
        final BookChapters bookChapters = RepositoryFactory.getBookChaptersRepository(context).load(bookId);

        List<BookChaptersEntry> chapters = bookChapters != null ? bookChapters.getChapters() : null;

        List<Habit> result;

        if (chapters != null) {
            result = new ArrayList<>();
            final HabitsRepository habitsRepo = RepositoryFactory.getHabitsRepository(context);
            for (BookChaptersEntry chaptersEntry : chapters) {
                // Every chapter whose title matches contributes, in chapter order. If no chapter
                // matches, or the book is missing, the result is an empty list.
                if (chaptersEntry.getTitle().equals(title)) {
                    for (long habitId : chaptersEntry.getHabits()) {
                        result.add(habitsRepo
                                .getAllHabitsById(Sets.newHashSet(habitId)).iterator().next());
                    }
                }
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    public static Set<Long> getHabitsIds(Set<UserHabit> habits) {
        final Set<Long> habitsIds = new LinkedHashSet<>();
        for (UserHabit habit : habits) {
            habitsIds.add(habit.getHabitId());
        }

        return habitsIds;
    }

    public static Set<Long> getHabitsIdsFromHabits(Collection<Habit> habits) {
        final Set<Long> habitsIds = new LinkedHashSet<>(habits.size());
        for (Habit habit : habits) {
            habitsIds.add(habit.getId());
        }
        return habitsIds;

    }

    /**
     * Returns the default display's width and height in pixels as x and y.
     */
    public static Point getScreenDimens(Activity activity) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static boolean isHabitAvailableToUser(Context context, long habitId) {
        // For the project with this name, returns true at once, before any repository is touched.
        boolean allHabitsAvailable = MultiProjectUtils.getProjectName(FacebookSdk.getApplicationContext())
                .equals("_productivitymentor");
        if(allHabitsAvailable)
            return true;
        Set<Long> freeDailyActionsIds = getFreeDailyActionsIds(context);
        Set<Long> habitIds = Sets.newHashSet(habitId);
        // The habit is loaded before the paid-user check. An id the repository does not return
        // therefore throws from next(), even for a paid user.
        Habit habit = RepositoryFactory.getHabitsRepository(context)
                .getAllHabitsById(habitIds)
                .iterator()
                .next();
        if (!RepositoryFactory.getUserRepository(context).loadUserAccount().isFreeUser()) {
            return true;
        }

        if (freeDailyActionsIds.contains(habit.getId())) {
            return true;
        }

        return habit.isFree();
    }

    public static boolean isHabitFreeDailyAction(Context context, long habitId) {
        return getFreeDailyActionsIds(context).contains(habitId);
    }

    /**
     * Keeps iteration order; for example, {3, 12} becomes {"3", "12"}.
     */
    public static Set<String> longSetToStringSet(Set<Long> longSet) {
        final Set<String> resultSet = new LinkedHashSet<>(longSet.size());

        for (Long aLong : longSet) {
            resultSet.add(String.valueOf(aLong));
        }
        return resultSet;
    }

    /**
     * Yields one entry per id in habitsIdsOrder, in that order. Habits whose ids are not listed
     * are dropped, and a listed id with no matching habit gives a logged null. For example, habits
     * 1 and 2 with order {2, 5} give [habit 2, null].
     */
    public static List<Habit> putHabitsInOrder(Set<Habit> habits, Set<Long> habitsIdsOrder) {
        List<Habit> result = new ArrayList<>(habits.size());

        for (Long habitId : habitsIdsOrder) {
            result.add(getHabitById(habitId, habits));
        }

        return result;
    }

    /**
     * Removes every null in place, one per pass, rescanning the list each time; the list must
     * support remove.
     */
    public static <T> void removeNullValues(List<T> array) {
        while (array.indexOf(null) > -1) {
            array.remove(null);
        }
    }

    /**
     * Works like putHabitsInOrder but builds a set. Ids with no matching habit are skipped without
     * a log or a null, and every habit that matches an id is added.
     */
    private static Set<Habit> sortHabitsById(Set<Habit> habits, Set<Long> habitsIdsOrder) {
        Set<Habit> result = new LinkedHashSet<>();

        for (Long habitId : habitsIdsOrder) {
            for (Habit habit : habits) {
                if (habit.getId().equals(habitId)) {
                    result.add(habit);
                }
            }
        }

        return result;
    }


}
