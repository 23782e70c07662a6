package com.jalnelin.android.activity.paths;

import io.reactivex.functions.Consumer;

/**
 * Stateless error handler, so one shared INSTANCE is enough; accept fails on anything not a
 * Throwable.
 */
public final class SkillAdapterCurrentStarNumberErrorConsumer implements Consumer {
    public static final SkillAdapterCurrentStarNumberErrorConsumer INSTANCE = new SkillAdapterCurrentStarNumberErrorConsumer();

    private SkillAdapterCurrentStarNumberErrorConsumer() {
    }

    @Override
    public final void accept(Object obj) throws Exception {
        SkillAdapter._lambda$getCurrentStarNumber$2((Throwable) obj);
    }
}
