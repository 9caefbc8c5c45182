/*
 * Runs background work: each run() asks the subclass's requestData for a result, classifies the
 * outcome into a result type and reports it to an optional listener. A null result becomes
 * NO_DATA, a RequestException becomes REQUEST_ERROR and any other exception becomes
 * TECHNICAL_ERROR. Success is reported only if nothing failed, the thread was not interrupted and
 * stop() had not cancelled the task. run()'s final check and stop() both synchronize on the task,
 * so a cancel and a success report do not interleave.
 */
package velnedex.corp.sportsbook.core.tasks;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.network.http.RequestException;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;

public abstract class AbstractBackgroundTask<T> implements Runnable {

	public interface Listener<T> {
		void onTaskSuccess(@Nonnull ResultType type, @Nonnull T result);

		void onTaskException(@Nonnull ResultType type, @Nonnull Exception exception);
	}

	public enum ResultType {
		SUCCESS, NO_DATA, REQUEST_ERROR, TECHNICAL_ERROR, CANCELLED, NONE
	}

	private static class NoDataException extends Exception {
		NoDataException(String detailMessage) {
			super(detailMessage);
		}

	}

	private static class TaskCancelledException extends Exception {
		TaskCancelledException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * True only while run() executes; stop() interrupts only when this is set.
	 */
	private final AtomicBoolean isRunning = new AtomicBoolean();

	@Nonnull
	protected final IClientContext mContext;
	@Nullable
	private String mId;

	private T mResult;
	private Exception mException;

	/**
	 * NONE until the first outcome; once it is CANCELLED, later error and success reports are
	 * ignored.
	 */
	private ResultType mResultType = ResultType.NONE;
	private Listener<T> mListener;
	private Thread mThread;

	public AbstractBackgroundTask(@Nonnull IClientContext context) {
		this(context, null);
	}

	public AbstractBackgroundTask(@Nonnull IClientContext context, @Nullable String id) {
		mContext = context;
		mId = id;
	}

	/**
	 * {@link #run()} swallow all exceptions so just log exception to console if needed
	 */
	protected void onCatchException(@Nonnull Exception e, @Nonnull ResultType resultType) {
		LoggerFactory.getLogger(getClass().getSimpleName()).error(e.getMessage(), e);

		//check if task was already cancelled and ignore it
		if (mResultType == ResultType.CANCELLED) {
			return;
		}

		mException = e;
		mResultType = resultType;
		if (mListener != null) {
			onTaskException(resultType, e);
		}
	}

	@Override
	public final void run() {
		isRunning.set(true);
		Exception exception = null;
		try {
			mResult = requestData();
			// A null result goes through the NO_DATA catch below instead of counting as success.
			if (mResult == null) {
				throw new NoDataException("requestData returns NULL, task: " + getClass().getSimpleName());
			}
		} catch (NoDataException e) {
			exception = e;
			onCatchException(e, ResultType.NO_DATA);
		} catch (RequestException e) {
			exception = e;
			onCatchException(e, ResultType.REQUEST_ERROR);
		} catch (Exception e) {
			exception = e;
			onCatchException(e, ResultType.TECHNICAL_ERROR);
		} finally {
			synchronized (this) {
				// Thread.interrupted() also clears the interrupt flag, so a pooled thread does not
				// carry the flag into its next task.
				if (exception == null && mResult != null && ( ! Thread.interrupted()) && mResultType != ResultType.CANCELLED) {
					mResultType = ResultType.SUCCESS;
					if (mListener != null) {
						onTaskSuccess(mResultType, mResult);
					}
				}
				isRunning.set(false);
			}
		}
	}

	protected void onTaskSuccess(@Nonnull ResultType resultType, @Nonnull T result) {
		mListener.onTaskSuccess(resultType, result);
	}

	protected void onTaskException(@Nonnull ResultType resultType, @Nonnull Exception exception) {
		mListener.onTaskException(resultType, exception);
	}

	public String getId() {
		// Without an explicit id the fully qualified class name serves as the id, so PeriodicTasks
		// treats all unnamed instances of one class as the same scheduled task.
		return mId == null ? getClass().getName() : mId;
	}

	protected abstract T requestData() throws Exception;

	public AbstractBackgroundTask<T> setListener(Listener<T> listener) {
		mListener = listener;
		return this;
	}

	public AbstractBackgroundTask<T> start() {
		mThread = new Thread(this);
		// Runs asynchronously on the shared periodic executor with no delay.
		mContext.getPeriodicTasks().execute(mThread);
		return this;
	}

	public synchronized void stop() {
		if (mThread != null && isRunning.get()) {
			//results arriving after this call are ignored because the task is marked as cancelled
			mThread.interrupt();
			mResultType = ResultType.CANCELLED;
			if (mListener != null) {
				// The listener hears the cancel as an exception and is then dropped, so no later
				// callback reaches it.
				onTaskException(mResultType, new TaskCancelledException("stop() was called for this task!"));
				mListener = null;
			}
		} else {
			// A task that is not running simply loses its listener.
			mListener = null;
		}
	}

	@Nonnull
	public IClientContext getClientContext() {
		return mContext;
	}

	@Nullable
	public T getResult() {
		return mResult;
	}

	public ResultType getResultType() {
		return mResultType;
	}

	public Exception getException() {
		return mException;
	}

	public boolean isRunning() {
		return isRunning.get();
	}
}
