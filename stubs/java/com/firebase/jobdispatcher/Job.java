/*
 * setRecurring, setTrigger, setRetryStrategy and setConstraints drop their arguments here, unlike
 * FirebaseJobDispatcher's builder, which keeps them; build() also skips the library's validation.
 */
package com.firebase.jobdispatcher;

/**
 * Stands in for FirebaseJobDispatcher's Job: the service to run and its tag.
 */
public class Job implements JobParameters {
    final Class<? extends JobService> service;
    final String tag;
    final boolean replaceCurrent;
    JobService running;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        replaceCurrent = builder.replaceCurrent;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
