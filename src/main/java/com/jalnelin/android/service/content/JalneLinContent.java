/*
 * Writes the objects that ContentMapper builds into the local repositories. refreshContent runs
 * the mapper readers in a fixed order and saves each result right after reading it. In full mode
 * that covers books, habits, evaluation questions, chapters, daily actions, community URL, video
 * id, trends and referral, and both modes finish with categories. A JSONException at any step is
 * logged and stops the remaining steps, while the earlier ones stay saved. Other exceptions are
 * not caught here and reach the caller.
 */
package com.jalnelin.android.service.content;

import android.content.Context;

import com.jalnelin.android.model.book.BookCategory;
import com.jalnelin.android.model.book.BookChapters;
import com.jalnelin.android.model.book.BooksFactory;
import com.jalnelin.android.model.daily_action.DailyAction;
import com.jalnelin.android.model.evaluation.EvaluationFactory;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.model.habit.HabitFactory;
import com.jalnelin.android.repository.BookCategoriesRepository;
import com.jalnelin.android.repository.BookChaptersRepository;
import com.jalnelin.android.repository.DailyActionsRepository;
import com.jalnelin.android.repository.PopularActionsRepository;
import com.jalnelin.android.repository.RepositoryFactory;
import com.jalnelin.android.repository.TrendSearchRepository;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class JalneLinContent {

    /**
     * Saves each category in turn; stored categories missing from the new set are not removed
     * here.
     */
    private void updateOrCreateBookCategories(Context context, Set<BookCategory> categories) {
        BookCategoriesRepository bookCategoriesRepository = RepositoryFactory.getBookCategoriesRepository(context);
        for (BookCategory category : categories) {
            bookCategoriesRepository.save(category);
        }
    }

    private void updateOrCreateBookChapters(Context context, Set<BookChapters> chapters) {
        BookChaptersRepository bookChaptersRepository = RepositoryFactory.getBookChaptersRepository(context);
        for (BookChapters bookChapters : chapters) {
            bookChaptersRepository.save(bookChapters);
        }
    }

    private void updateOrCreateCommunityPageUrl(Context context, String communityPageUrl) {
        RepositoryFactory.getRestOfApiRepository(context).saveCommunityPageUrl(communityPageUrl);
    }

    /**
     * Stored actions are cleared only when the new set is smaller: 5 stored and 3 new clears all
     * five and saves three, while 3 stored and 5 new saves five without clearing.
     */
    private void updateOrCreateDailyActions(Context context, Set<DailyAction> dailyActions) {
        DailyActionsRepository dailyActionsRepository = RepositoryFactory.getDailyActionsRepository(context);
        Set<DailyAction> storedActions = dailyActionsRepository.loadAll();
        // A null from loadAll skips the clearing step altogether.
        if (storedActions != null)
            if (dailyActions.size() < storedActions.size()) {
                dailyActionsRepository.removeAll();
            }

        for (DailyAction dailyAction : dailyActions) {
            dailyActionsRepository.save(dailyAction);
        }
    }

    private void updateOrCreateIntroductionVideoId(Context context, String videoUrl) {
        RepositoryFactory.getRestOfApiRepository(context).saveIntroductionVideoId(videoUrl);
    }

    /**
     * Cleared under the opposite condition to daily actions: 2 stored and 4 new removes all before
     * saving, while 4 stored and 2 new saves without removing.
     */
    private void updateOrCreatePopularActions(Context context, List<Long> popularActions) {
        PopularActionsRepository popularActionsRepository = RepositoryFactory.getPopularActionsRepository(context);
        List<String> storedActions = popularActionsRepository.loadAll();
        if (storedActions != null)
            if (storedActions.size() < popularActions.size()) {
                popularActionsRepository.removeAll();
            }

        popularActionsRepository.save(popularActions);
    }

    private void updateOrCreateReferral(Context context, String referralLink) {
        RepositoryFactory.getRestOfApiRepository(context).saveReferralLink(referralLink);
    }

    /**
     * Same rule as popular actions: the stored trends are removed only when there are fewer of
     * them than new ones.
     */
    private void updateOrCreateTrends(Context context, List<String> trendsInSearch) {
        TrendSearchRepository trendSearchRepository = RepositoryFactory.getTrendSearchRepository(context);
        List<String> storedTrends = trendSearchRepository.loadAll();
        if (storedTrends != null)
            if (storedTrends.size() < trendsInSearch.size()) {
                trendSearchRepository.removeAll();
            }

        trendSearchRepository.save(trendsInSearch);
    }

    /**
     * The lock is per instance, and each download creates its own JalneLinContent.
     */
    public void refreshContent(JSONObject jsonObject, Context context, boolean onlyCategories) {
        synchronized (this) {
            ContentMapper contentMapper = new ContentMapper();
            try {
                // With onlyCategories set, only the categories step runs, so the full-content keys
                // are never read.
                if (!onlyCategories) {
                    // Reading and saving alternate, so a JSONException while reading habits leaves
                    // the newly saved books in place and skips all later steps.
                    BooksFactory.getBooks(RepositoryFactory.getBooksRepository(context)).saveBooks(contentMapper.allBooks(jsonObject), context);
                    HabitFactory.getHabits(RepositoryFactory.getHabitsRepository(context)).addNewHabits(contentMapper.allHabits(jsonObject), context);
                    EvaluationFactory.getEvaluationQuestions(RepositoryFactory.getEvaluationQuestionDao(context)).addNewEvaluationQuestion(contentMapper.allEvaluationQuestion(jsonObject));
                    updateOrCreateBookChapters(context, contentMapper.allBooksStructures(jsonObject));
                    updateOrCreateDailyActions(context, contentMapper.allDailyActions(jsonObject));
                    updateOrCreateCommunityPageUrl(context, contentMapper.communityPageUrl(jsonObject));
                    updateOrCreateIntroductionVideoId(context, contentMapper.introductionVideoId(jsonObject));
                    updateOrCreateTrends(context, contentMapper.trendsInSearch(jsonObject));
                    updateOrCreateReferral(context, contentMapper.referralLink(jsonObject));
                }
                // Runs last, so in full mode any earlier JSONException leaves categories
                // unchanged.
                updateOrCreateBookCategories(context, contentMapper.allBookCategories(jsonObject));
            } catch (JSONException e) {
                EventLogger.logError(e);
            }
        }
    }
}
