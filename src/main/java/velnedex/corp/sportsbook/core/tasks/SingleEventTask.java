/*
 * Loads one event through the gateway using the first non-null id, checked in the order event id,
 * market id, selection id.
 */
package velnedex.corp.sportsbook.core.tasks;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nullable;

public class SingleEventTask extends AbstractBackgroundTask<Event> {

	public SingleEventTask(IClientContext clientContext, @Nullable String eventId, @Nullable String marketId, String selectionId) {
		super(clientContext);

		mEventId = eventId;
		mMarketId = marketId;
		mSelectionId = selectionId;
	}

	@Override
	protected Event requestData() throws Exception {
		if (mEventId != null) {
			return mContext.getGateway().getDeepLinkEventById(mEventId);
		} else if (mMarketId != null) {
			return mContext.getGateway().getDeepLinkEventByMarketId(mMarketId);
		} else if (mSelectionId != null) {
			return mContext.getGateway().getDeepLinkEventBySelectionId(mSelectionId);
		}

		// With all three ids null the task yields null, which the base run() reports as NO_DATA.
		return null;
	}

	private final String mEventId;
	private final String mMarketId;
	private final String mSelectionId;
}
