/*
 * Supplies the SQLite database file name that DBHelper opens.
 */
package com.jalnelin.android.repository;

public class DatabaseConfig {

    private DatabaseConfig() {

    }

    public static String getDatabaseName() {
        return "habit_coach";
    }
}
