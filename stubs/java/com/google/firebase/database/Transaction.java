package com.google.firebase.database;

/**
 * Stands in for Firebase's transaction types: the handler and its success/abort result.
 */
public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /**
     * No isSuccess() here, unlike the library's Result.
     */
    public static class Result {
        final boolean success;
        final Object node;

        private Result(boolean success, Object node) {
            this.success = success;
            this.node = node;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.node);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
