package com.jalnelin.android.activity.paths;

import io.reactivex.functions.Consumer;

/**
 * Stateless, so one shared INSTANCE serves all; errors go to _lambda$getNumberOfStarForParent$1.
 */
public final class SkillAdapterParentStarErrorConsumer implements Consumer {
    public static final SkillAdapterParentStarErrorConsumer INSTANCE = new SkillAdapterParentStarErrorConsumer();

    private SkillAdapterParentStarErrorConsumer() {
    }

    @Override
    public final void accept(Object obj) throws Exception {
        SkillAdapter._lambda$getNumberOfStarForParent$1((Throwable) obj);
    }
}
