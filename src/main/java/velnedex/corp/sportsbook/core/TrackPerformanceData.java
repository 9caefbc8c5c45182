package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.data.StageListener;

import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackPerformanceData implements StageListener {

	public static enum Phase {
		INIT, DATA, PARSE, HANDLE
	}

	private Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

	private final String         name;
	/**
	 * -1 means not started; while running the value is the start timestamp, and after finishing it
	 * is the duration.
	 */
	private final Map<Phase, Long> mTimingMap = new EnumMap<Phase, Long>(Phase.class);

	private Phase   mCurrentPhase;
	private boolean isTrackedAlready;

	public TrackPerformanceData(String name) {
		// Fills every phase with -1, so get() never returns null and the unboxing comparisons
		// below cannot throw.
		reset();
		this.name = name;
	}

	/**
	 * Launch this method when start some action.
	 * The method records the start moment,
	 * but if after that was launched finishMark method
	 * then the difference between the start and finish moments
	 * will be remember, if after start was launched the same
	 * method (markStartTime) the time will not be updated.
	 *
	 * @param phase - moved to another phase
	 * @param initTimeShift - adds a specific value to start time
	 */
	public void markStartTime(Phase phase, long initTimeShift) {
		// Starting any phase closes the one that is running first. Calling again with the running
		// phase therefore finishes it rather than restarting it.
		if (mCurrentPhase != null) {
			markFinishTime(mCurrentPhase);
			// Finishing PARSE starts HANDLE; close it too when another phase is about to start.
			if (mCurrentPhase != null && mCurrentPhase != phase && mTimingMap.get(phase) == -1) {
				markFinishTime(mCurrentPhase);
			}
		}
		if (mCurrentPhase != phase) {
			// record start time only if phase changes
			Long phaseTime = mTimingMap.get(phase);
			// A phase records only once until reset(); later starts are ignored.
			if (phaseTime == -1) {
				mLogger.debug(name + " markStartTime " + phase);
				// Shift is added to the start time, for example start 1000 + shift 200 = 1200, and
				// finish at 1500 gives a duration of 300.
				mTimingMap.put(phase, System.currentTimeMillis() + initTimeShift);
				mCurrentPhase = phase;
			}
		}
	}

	public void markStartTime(Phase phase) {
		markStartTime(phase, 0);
	}

	/**
	 * Launch this method to finish measuring current process.
	 * If the process has been already finished or was never
	 * been started the subtraction of unix time doesn't happen.
	 */
	public void markFinishTime(Phase phase) {
		if (mCurrentPhase == phase) {
			mTimingMap.put(phase, System.currentTimeMillis() - mTimingMap.get(phase));
			mLogger.debug(name + " markFinishTime " + phase + " = " + String.valueOf(mTimingMap.get(phase)));
			mCurrentPhase = null;
			// HANDLE starts as soon as PARSE ends; it ends only on markFinishTime(HANDLE) or when
			// another phase starts.
			if (phase == Phase.PARSE) {
				markStartTime(Phase.HANDLE);
			}
		}
	}

	/**
	 * Use with attention, worst practice to use this method from outside
	 *
	 * @param phase
	 * @param time  - force phase to get this value
	 */
	public void setPhaseTime(Phase phase, long time) {
		mTimingMap.put(phase, time);
	}

	public long getPhaseTime(Phase phase) {
		Long result = mTimingMap.get(phase);
		// Not started gives 0; a phase still running gives its raw start timestamp.
		if (result == -1) {
			result = 0L;
		}
		return result;
	}

	public boolean isPhaseDone(Phase phase) {
		// Also true while the phase is still running.
		return mTimingMap.get(phase) != -1;
	}

	public void markAsTracked() {
		isTrackedAlready = true;
		mLogger.debug("marked as tracked");
	}

	public boolean isTrackedAlready() {
		return isTrackedAlready;
	}

	public void setTimings(TrackPerformanceData another) {
		// HANDLE is not copied. Phases that have not started are copied as 0, which makes
		// isPhaseDone true for them here.
		setPhaseTime(Phase.INIT, another.getPhaseTime(Phase.INIT));
		setPhaseTime(Phase.DATA, another.getPhaseTime(Phase.DATA));
		setPhaseTime(Phase.PARSE, another.getPhaseTime(Phase.PARSE));
	}

	public long calcTotal() {
		long total = 0;
		for (Map.Entry<Phase, Long> e : mTimingMap.entrySet()) {
			Long tmp = e.getValue();
			// Phases that have not started count as 0, but a running phase adds its start
			// timestamp.
			if (tmp < 0) {
				tmp = 0L;
			}
			total += tmp;
		}
		return total;
	}

	public void reset() {
		mLogger.debug("name resetting");
		for (Phase phase : Phase.values()) {
			mTimingMap.put(phase, -1L);
		}
		mCurrentPhase = null;
		isTrackedAlready = false;
		mLogger.debug("name reset done");
	}

	@Override
	public void onParseStarted() {
		markStartTime(Phase.PARSE);
	}

	@Override
	public void onParseFinished() {
		markFinishTime(Phase.PARSE);
	}

	@Override
	public void onRequestStarted() {
		markStartTime(Phase.DATA);
	}

	@Override
	public void onRequestFinished() {
		markFinishTime(Phase.DATA);
	}
}
