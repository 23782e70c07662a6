package com.jalnelin.android.database.conventers;

import androidx.room.TypeConverter;

import java.sql.Date;

/*
* This type converter is necessary for Room Database.
* It converts Date to Long and backwards
* */
public class DateConverter {

    /**
     * This is java.sql.Date, stored as epoch milliseconds. Null maps to null in both directions,
     * so nullable columns round-trip.
     */
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
