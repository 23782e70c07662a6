/*
 * Reconciles a freshly fetched set of books with local storage. saveBooks walks the set once. It
 * sorts each book into insert, update or delete lists against the ids already stored, and also
 * turns every book into a database row and flattens its JSON skills into skill rows and
 * skill-to-habit links. The three derived lists go to the pathway repositories first. Then the
 * book repository writes run in order: one batch insert, per-book updates, per-book deletes.
 */
package com.jalnelin.android.model.book;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalnelin.android.model.pathways.PathwayFactory;
import com.jalnelin.android.model.pathways.Skill;
import com.jalnelin.android.model.pathways.SkillHabit;
import com.jalnelin.android.model.repository.BooksRepository;
import com.jalnelin.android.repository.RepositoryFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class Books {

    /**
     * Source of the stored book ids and target of every insert, update and delete call in
     * saveBooks.
     */
    private BooksRepository booksRepository;

    Books(BooksRepository booksRepository) {
        this.booksRepository = booksRepository;
    }

    public void saveBooks(@NonNull Set<Book> newBooks, Context context) {

        // Read once before the loop, so every book is classified against the ids as they were
        // stored when the call began.
        Set<Long> currentBooksIds = booksRepository.getAllBooksIds();
        Set<Book> booksToSave = new HashSet<>();
        Set<Book> booksToUpdate = new HashSet<>();
        Set<Book> booksToDelete = new HashSet<>();
        List<com.jalnelin.android.database.Book> pathways = new ArrayList<>();
        List<Skill> skillBooks = new ArrayList<>();
        List<SkillHabit> skillHabits = new ArrayList<>();
        for (Book newBook : newBooks) {
            if (newBook == null)
                continue;

            // determine if book should be added to database, updated, or deleted (path books)
            if (!newBook.isPath()) {
                if (!currentBooksIds.contains(newBook.getId()))
                    booksToSave.add(newBook);
                else
                    booksToUpdate.add(newBook);
            } else {
                // Path books are removed from the book repository, yet they still become database
                // rows and skills below, because that conversion runs for every non-null book.
                booksToDelete.add(newBook);
            }

            long id = newBook.getId();
            String title = newBook.getTitle();
            String introduction = newBook.getIntroduction();
            String author = newBook.getAuthor();
            boolean isPath = newBook.isPath();
            boolean active = newBook.isActive();
            String topCover = newBook.getTopCover();
            String fullCover = newBook.getFullCover();
            String banner = newBook.getBanner();
            String amazonUrl = newBook.getAmazonUrl();
            long usersPractising = newBook.getUsersPractising();
            String deprecated_category_id = "";
            com.jalnelin.android.database.Book book = new com.jalnelin.android.database.Book(id, title, introduction, author, isPath, active,
                    topCover, fullCover, banner, amazonUrl, deprecated_category_id, usersPractising);
            pathways.add(book);
            JSONArray skills = newBook.getSkills();
            if (skills != null) {
                for (int i = 0; i < skills.length(); i++) {
                    try {
                        // optJSONArray gives null when habits is absent or not an array, and the
                        // loop condition then yields no links. Each number in it becomes one link:
                        // skill 7 with habits [3, 9] gives links (7,3) and (7,9).
                        JSONArray habits = skills.getJSONObject(i).optJSONArray("habits");
                        for (int h = 0; habits != null && h < habits.length(); h++) {
                            long skillId = skills.getJSONObject(i).getLong("id");
                            long habitId = habits.getLong(h);
                            skillHabits.add(new SkillHabit(skillId, habitId));
                        }

                        long skillId = skills.getJSONObject(i).getLong("id");
                        String skillTitle = skills.getJSONObject(i).getString("name");
                        String skillDescription = skills.getJSONObject(i).getString("description");
                        // The double goes through BigDecimal.valueOf, which uses its shortest
                        // decimal form, before it is narrowed to float.
                        float starsToUnlock = BigDecimal.valueOf(skills.getJSONObject(i).getDouble("stars_to_unlock")).floatValue();
                        long parentSkill = skills.getJSONObject(i).getLong("parent_skill");
                        long bookId = newBook.getId();
                        skillBooks.add(new Skill(skillId, skillTitle, skillDescription, starsToUnlock, parentSkill, bookId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Each pathway repository is called only when its list has entries, so input holding only
        // null books writes nothing there.
        if (!pathways.isEmpty()) {
            PathwayFactory.getBooks(RepositoryFactory.getBookDao(context)).changeCurrentBooks(pathways);
        }
        if (!skillBooks.isEmpty())
            PathwayFactory.getSkills(RepositoryFactory.getSkillDao(context)).changeSkills(skillBooks);
        if (!skillHabits.isEmpty())
            PathwayFactory.getSkillHabits(RepositoryFactory.getSkillHabitDao(context)).changeSkillHabits(skillHabits);
        // save new books, update existing ones and remove path books locally
        if (!booksToSave.isEmpty())
            booksRepository.saveBooks(booksToSave);
        // Example: stored ids {1, 2} with incoming normal books 2 and 3 and path book 1 give an
        // insert of 3, an update of 2 and a delete of 1.
        for (Book bookToUpdate : booksToUpdate) {
            booksRepository.update(bookToUpdate);
        }
        for (Book bookToDelete : booksToDelete) {
            booksRepository.deleteBookById(bookToDelete.getId());
        }
    }
}
