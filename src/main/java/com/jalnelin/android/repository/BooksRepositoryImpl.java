package com.jalnelin.android.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Sets;
import com.jalnelin.android.model.book.Book;
import com.jalnelin.android.model.book.BookInteresting;
import com.jalnelin.android.model.book.BooksFactory;
import com.jalnelin.android.model.repository.BooksRepository;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * SQLite access for the book table, through query specifications and the helper.
 */
class BooksRepositoryImpl extends AbstractRepository implements BooksRepository {

    private BookRepositoryParser bookRepositoryParser;

    BooksRepositoryImpl(@NonNull DBHelper dbHelper, @NonNull BookRepositoryParser bookRepositoryParser) {
        super(dbHelper);
        this.bookRepositoryParser = bookRepositoryParser;
    }

    /**
     * Counts the habit rows of the book.
     */
    @Override
    public long countAllBookHabits(long bookId) {
        return dbHelper.count(HabitQuerySpecification.newQuery().fromBooks(Sets.newHashSet(bookId)).get());
    }

    @Override
    public void deleteBookById(Long id) {
        dbHelper.delete(BookQuerySpecification.newQuery().idIn(Sets.newHashSet(id)).get());
    }

    @Override
    public Set<Book> getAllBooks() {
        return dbHelper.query(BookQuerySpecification.newQuery().get(), ResultParserFactory.bookParser());
    }

    @Override
    public Set<Long> getAllBooksIds() {
        return dbHelper.query(BookQuerySpecification.newQuery().columns(new String[]{"_id"}).get(),
                ResultParserFactory.booksIdsParser());
    }

    /**
     * Returns null when no row has this id.
     */
    @Override
    @Nullable
    public Book getBookById(long bookId) {
        Set<Book> books = getBooksById(Sets.newHashSet(bookId));
        return books.isEmpty() ? null : books.iterator().next();
    }

    @Override
    public BookInteresting getBookInteresting(long bookId) {
        return BooksFactory.createBookInteresting(getBookById(bookId), (int) countAllBookHabits(bookId));
    }

    /**
     * Books come in the order of the given ids; ids with no row are left out. An empty set gives
     * no books.
     */
    @Override
    public Set<Book> getBooksById(Set<Long> ids) {
        Set<Book> result = new LinkedHashSet<>();
        if (ids.isEmpty()) {
            return result;
        }
        Map<Long, Book> booksById = new LinkedHashMap<>();
        for (Book book : dbHelper.query(BookQuerySpecification.newQuery().idIn(ids).get(), ResultParserFactory.bookParser())) {
            booksById.put(book.getId(), book);
        }
        for (Long id : ids) {
            if (booksById.containsKey(id)) {
                result.add(booksById.get(id));
            }
        }
        return result;
    }

    /**
     * One insert per book; a book whose _id is already stored is left out, as insert returns -1.
     */
    @Override
    public void saveBooks(Set<Book> books) {
        for (Book book : books) {
            dbHelper.getWritableDatabase().insert("book", null, bookRepositoryParser.createContentValues(book));
        }
    }

    @Override
    public void update(Book book) {
        dbHelper.update(BookQuerySpecification.newQuery().idIn(Sets.newHashSet(book.getId())).get(),
                bookRepositoryParser.updateContentValues(book));
    }
}
