/*
 * Keeps the latest teaser list from a periodically scheduled gateway task and serves it filtered
 * by login state and screen. onStart registers for authorization events and starts the cycle, and
 * onStop undoes both. Login, logout and session expiry restart the cycle so a fresh load runs at
 * once. Results arrive in onTaskSuccess, which stores the list and pushes it to listeners.
 */
package velnedex.corp.sportsbook.core.data.teaser;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.tasks.AbstractBackgroundTask;
import velnedex.corp.sportsbook.core.tasks.PeriodicTasks;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class TeaserDataManager implements AbstractBackgroundTask.Listener<List<TeaserData>> {

	private static final String ALL = "ALL";
	private static final String ANY = "ANY";
	private static final String LOGGED_IN = "LOGGED_IN";
	private static final String LOGGED_OUT = "LOGGED_OUT";

	public final static String HOME = "HOME";
	public final static String MORE = "MORE";

	private final IClientContext mClientContext;
	private AbstractBackgroundTask<List<TeaserData>> mLoadTask;
	/**
	 * Volatile so a list written in onTaskSuccess is visible to getTeasers. It stays null until
	 * the first successful load.
	 */
	private volatile List<TeaserData> mTeasers;

	private final List<Listener> mListeners;

	public interface Listener {
		void onTeaserUpdate(List<TeaserData> teasers);
	}

	private final Authorization.Listener mAuthorizationListener = new Authorization.SimpleListener() {
		@Override
		public void onFinishPartialLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponsePartial response) {
			super.onFinishPartialLoginWithSuccess(mode, response);
			restartTeaserUpdate();
		}

		@Override
		public void onLogout() {
			super.onLogout();
			restartTeaserUpdate();
		}

		@Override
		public void onSessionExpired() {
			super.onSessionExpired();
			restartTeaserUpdate();
		}
	};

	public TeaserDataManager(IClientContext clientContext) {
		mClientContext = clientContext;
		mListeners = new ArrayList<>();
	}

	public void onStart() {
		mClientContext.getAuthorization().addListener(mAuthorizationListener);
		startTeaserUpdateCycle();
	}

	public void onStop() {
		mClientContext.getAuthorization().removeListener(mAuthorizationListener);
		stopTeaserUpdateCycle();
	}

	public void restartTeaserUpdate() {
		// Stopping first clears mLoadTask; otherwise startTeaserUpdateCycle would see a task and
		// do nothing.
		stopTeaserUpdateCycle();
		startTeaserUpdateCycle();
	}

	private void startTeaserUpdateCycle() {
		// The null check prevents scheduling a second task. The feature flag can disable loading,
		// leaving mTeasers unchanged.
		if (mClientContext != null &&
				mLoadTask == null &&
				CoreConfig.getInstance().getConfig().getFeatureConfig().isTeasersUpdateAvailable()) {

			mLoadTask = mClientContext.getGateway().getTeasers().setListener(this);
			mClientContext.getPeriodicTasks().schedule(mLoadTask, 0, PeriodicTasks.UPDATE_TEASER_CONFIG_INTERVAL);
		}
	}

	private void stopTeaserUpdateCycle() {
		if (mLoadTask != null) {
			// Cancels the schedule by task id, stops the task itself, then clears the field so a
			// later start can schedule again.
			mClientContext.getPeriodicTasks().stop(mLoadTask.getId());
			mLoadTask.stop();
			mLoadTask = null;
		}
	}

	/**
	 * Re-sorts the stored list into four buckets on every call. The state match is
	 * case-insensitive, and empty or unknown states are dropped. For example, state "any" with
	 * location "all" lands in all four buckets.
	 */
	public List<TeaserData> getTeasers(String location) {
		final List<TeaserData> loggedInHome = new ArrayList<>();
		final List<TeaserData> loggedOutHome = new ArrayList<>();
		final List<TeaserData> loggedInMore = new ArrayList<>();
		final List<TeaserData> loggedOutMore = new ArrayList<>();

		if (mTeasers != null) {
			for (TeaserData td : mTeasers) {
				String state = td.getLoginState();
				if (Strings.isNullOrEmpty(state))
					continue;
				switch (state.toUpperCase()) {
					case ANY:
						splitTeaserByLocation(loggedInHome, loggedInMore, td);
						splitTeaserByLocation(loggedOutHome, loggedOutMore, td);
						break;
					case LOGGED_IN:
						splitTeaserByLocation(loggedInHome, loggedInMore, td);
						break;
					case LOGGED_OUT:
						splitTeaserByLocation(loggedOutHome, loggedOutMore, td);
						break;
				}
			}
		}

		if(mClientContext.getAuthorization().isAuthorizedPartially()){
			// location is compared exactly with HOME, so any other value, including "home",
			// returns the More bucket.
			return location.equals(HOME)? loggedInHome: loggedInMore;
		} else {
			return location.equals(HOME)? loggedOutHome: loggedOutMore;
		}
	}

	/**
	 * Upper-cased ALL adds the teaser to both lists. An empty or unrecognised location adds it to
	 * neither.
	 */
	private void splitTeaserByLocation(List<TeaserData> home, List<TeaserData> more, TeaserData td) {
		if (Strings.isNullOrEmpty(td.getLocation()))
			return;
		switch (td.getLocation().toUpperCase()) {
			case HOME:
				home.add(td);
				break;
			case MORE:
				more.add(td);
				break;
			case ALL:
				home.add(td);
				more.add(td);
				break;
			default:
				break;
		}
	}

	public void addTeaserListener(@Nonnull Listener listener) {
		mListeners.add(listener);
	}

	public void removeTeaserListener(@Nonnull Listener listener) {
		mListeners.remove(listener);
	}

	private void notifyListeners() {
		for (Listener listener : mListeners) {
			listener.onTeaserUpdate(mTeasers);
		}
	}

	@Override
	public void onTaskSuccess(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull List<TeaserData> teaserData) {
		// Other result types leave the stored list untouched.
		if (resultType == AbstractBackgroundTask.ResultType.SUCCESS) {
			mTeasers = teaserData;
			notifyListeners();
		}
	}

	@Override
	public void onTaskException(@Nonnull AbstractBackgroundTask.ResultType resultType, @Nonnull Exception exception) {
	}
}
