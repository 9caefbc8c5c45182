/*
 * Background task that counts a shared latch down once it has reported success or an exception, so
 * a coordinator can wait for a whole group of tasks.
 */
package velnedex.corp.sportsbook.core.tasks;

import velnedex.corp.sportsbook.core.IClientContext;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Special task which prepared for parallel run.
 */
public abstract class ParallelTask<T> extends AbstractBackgroundTask<T> {

    /**
     * Latch which countdowns by 1 after some of result type received.
     */
    private CountDownLatch latch;

    public ParallelTask(@Nonnull IClientContext context) {
        super(context);
    }

    public ParallelTask(@Nonnull IClientContext context, @Nullable String id) {
        super(context, id);
    }

    @Override
    protected void onTaskSuccess(@Nonnull ResultType resultType, @Nonnull T result) {
        super.onTaskSuccess(resultType, result);
        latch.countDown();
    }

    @Override
    protected void onTaskException(@Nonnull ResultType resultType, @Nonnull Exception exception) {
        super.onTaskException(resultType, exception);
        latch.countDown();
    }

    protected ParallelTask<T> setLatch(CountDownLatch latch) {
        this.latch = latch;
        return this;
    }
}
