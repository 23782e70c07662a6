package com.jalnelin.android.repository;

/**
 * Base of the SQLite-backed repositories: they share the helper that RepositoryFactory caches.
 */
abstract class AbstractRepository {

    protected DBHelper dbHelper;

    AbstractRepository(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
