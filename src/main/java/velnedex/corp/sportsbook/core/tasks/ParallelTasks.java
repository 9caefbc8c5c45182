package velnedex.corp.sportsbook.core.tasks;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Utility class which helps simplify work of adding and running more then one {@link ParallelTask} tasks
 * as well as waiting for them after they have all been executed.
 */
public class ParallelTasks<T> extends AbstractBackgroundTask<List<T>> {

    /**
     * TimeOut for running all tasks. After then method {@link #requestData()} will finish it's work regardless error or success.
     */
    private static final long TERMINATION_TIME_OUT = TimeUnit.SECONDS.toMillis(20);

    private ConcurrentLinkedQueue<ParallelTask<T>> tasks = new ConcurrentLinkedQueue<>();

    public ParallelTasks(@Nonnull IClientContext context) {
        super(context);
    }

    public ParallelTasks<T> addTask(ParallelTask<T> task) {
        tasks.add(task);
        return this;
    }

    @Override
    protected List<T> requestData() throws Exception {
        // results are added from the tasks' own threads
        final List<T> resultList = Collections.synchronizedList(new ArrayList<>());
        // One count per task. Each task counts down once, whether it succeeds, fails or is
        // cancelled.
        final CountDownLatch latch = new CountDownLatch(tasks.size());
        for (final ParallelTask<T> task : tasks) {
            task.setListener(new Listener<T>() {
                @Override
                public void onTaskSuccess(@Nonnull ResultType resultType, @Nonnull T result) {
                    resultList.add(result);
                }

                // Failures are dropped; their only effect is the countdown.
                @Override
                public void onTaskException(@Nonnull ResultType resultType, @Nonnull Exception exception) {
                }
            });
            task.setLatch(latch).start();
        }
        try {
            // The await result is ignored. After 20 s, whatever results have arrived are returned.
            latch.await(TERMINATION_TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The flag is restored so run() sees the interrupt and reports no success.
            Thread.currentThread().interrupt();
        }
        // No results at all becomes null, which run() reports as NO_DATA. Some failures alongside
        // at least one result still end as SUCCESS.
        synchronized (resultList) {
            return CollectionUtils.nullOrEmpty(resultList) ? null : new ArrayList<T>(resultList);
        }
    }
}
