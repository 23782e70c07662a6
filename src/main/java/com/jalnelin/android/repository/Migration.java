/*
 * Keeps the database schema as an ordered list of steps, where step i holds the SQL that moves a
 * database from version i to i+1. The schema version is the number of steps. A fresh database runs
 * every step in order, and an upgrade runs only the steps between the stored version and the
 * current one. Because existing databases skip the steps below their version, a schema change must
 * be added as a new last step; an edit to an earlier step would never reach databases already past
 * it.
 */
package com.jalnelin.android.repository;

import com.jalnelin.android.model.event.EventContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Migration {

  /**
   * Some steps rebuild user_habit by renaming it to user_habit_temp, creating the new table and
   * copying only the kept columns. This drops state in one step and skip_struggle_time in the
   * next.
   */
  private static final String[][] MIGRATIONS = {
    {
      "CREATE TABLE book (_id INTEGER PRIMARY KEY,title TEXT,author TEXT,category TEXT,cover TEXT,is_active INTEGER)",
      "CREATE TABLE daily_tip (_id INTEGER PRIMARY KEY,content TEXT,image_url TEXT)",
      "CREATE TABLE habit (_id INTEGER PRIMARY KEY,book_id INTEGER,long_title TEXT,description TEXT,"
        + "short_title TEXT,is_active INTEGER,thumbnail TEXT,habit_category TEXT)",
      "CREATE TABLE user_habit_vote (habit_id INTEGER,vote INTEGER,timestamp INTEGER)",
    },
    {
      "CREATE TABLE event (time INTEGER,type TEXT,message TEXT)"
    },
    {
      // BOOK
      "ALTER TABLE book ADD COLUMN introduction TEXT DEFAULT NULL",
      "ALTER TABLE book ADD COLUMN amazon_url TEXT DEFAULT NULL",
      // USER_HABITS
      "CREATE TABLE user_habit (habit_id INTEGER,state TEXT)",
    },
    {
      "ALTER TABLE user_habit ADD COLUMN create_time INTEGER DEFAULT 0"
    },
    {
      "ALTER TABLE user_habit ADD COLUMN skip_struggle_time INTEGER DEFAULT 0",
      "CREATE TABLE completed_habit (habit_id TEXT,timestamp TEXT)"
    },
    {
      "ALTER TABLE book ADD COLUMN importance INTEGER DEFAULT 0",
      "ALTER TABLE habit ADD COLUMN importance INTEGER DEFAULT 0",
      "ALTER TABLE daily_tip ADD COLUMN importance INTEGER DEFAULT 0"
    },
    {
      "ALTER TABLE book ADD COLUMN top_cover TEXT DEFAULT NULL",
      "ALTER TABLE habit ADD COLUMN how_to TEXT DEFAULT NULL",
    },
    {
      "DELETE FROM event",
      "ALTER TABLE event ADD COLUMN uuid TEXT"
    },
    {
      "DELETE FROM user_habit WHERE state IN ('SKIPPED', 'DONE')",
      "ALTER TABLE user_habit RENAME TO user_habit_temp;",
      "CREATE TABLE user_habit (habit_id INTEGER,create_time INTEGER DEFAULT 0, skip_struggle_time INTEGER DEFAULT 0);",
      "INSERT INTO user_habit SELECT habit_id, create_time, skip_struggle_time FROM user_habit_temp;",
      "DROP TABLE user_habit_temp;",
      EventContract.DELETE_NOT_USED_EVENTS_1,
    },
    {
      "ALTER TABLE user_habit RENAME TO user_habit_temp;",
      "CREATE TABLE user_habit (habit_id INTEGER,create_time INTEGER DEFAULT 0);",
      "INSERT INTO user_habit SELECT habit_id, create_time FROM user_habit_temp;",
      "DROP TABLE user_habit_temp;",
      "ALTER TABLE user_habit ADD COLUMN progress INTEGER DEFAULT 20"
    },
    {
      "ALTER TABLE habit ADD COLUMN type TEXT DEFAULT 'habit'",
    },
    {
      "ALTER TABLE user_habit ADD COLUMN last_vote INTEGER DEFAULT 0",
    },
    {
      "ALTER TABLE book ADD COLUMN full_cover TEXT DEFAULT NULL",
      "ALTER TABLE user_habit ADD COLUMN push_notification_time TEXT DEFAULT NULL",
    },
    {
      "ALTER TABLE habit ADD COLUMN cover TEXT DEFAULT NULL",
    },
    {
      "ALTER TABLE user_habit ADD COLUMN progress_float DECIMAL DEFAULT 0.0",
      "ALTER TABLE user_habit ADD COLUMN user_note TEXT DEFAULT NULL",
      "ALTER TABLE user_habit ADD COLUMN total_to_repeat INTEGER DEFAULT 20",
    },
    {
      "ALTER TABLE book ADD COLUMN banner TEXT DEFAULT NULL",
      "ALTER TABLE habit ADD COLUMN is_free BIT DEFAULT 1"
    },
    {
      "ALTER TABLE book ADD COLUMN users_practising INTEGER DEFAULT 0",
    },
    {
      "ALTER TABLE book ADD COLUMN rating REAL DEFAULT 0.00",
    }
  };

  private Migration() {
  }

  static List<String> getAllMigrations() {
    return getMigrations(0, MIGRATIONS.length);
  }

  /**
   * For example, oldVer 16 and newVer 18 return the users_practising step and then the rating
   * step. oldVer equal to newVer returns an empty list, and newVer above getVersion() throws
   * ArrayIndexOutOfBoundsException.
   */
  static List<String> getMigrationVersionDelta(int oldVer, int newVer) {
    return getMigrations(oldVer, newVer);
  }

  /**
   * Flattens steps old through newVer-1 into one list, keeping the statement order within each
   * step and across steps.
   */
  private static List<String> getMigrations(int old, int newVer) {
    List<String> migrations = new ArrayList<>();
    for (int i = old; i < newVer; i++) {
      Collections.addAll(migrations, MIGRATIONS[i]);
    }
    return migrations;
  }

  /**
   * The 18 steps give version 18, and each added step raises the version by one.
   */
  public static int getVersion() {
    return MIGRATIONS.length;
  }
}
