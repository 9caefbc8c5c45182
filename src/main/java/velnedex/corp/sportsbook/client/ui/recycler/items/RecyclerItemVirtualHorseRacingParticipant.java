/*
 * A participant row for virtual horse racing that reuses the horse racing participant item and
 * holder. It changes only the type it reports and, by overriding displayJerseyIcon, how the jersey
 * image is picked. The image is looked up by name from the participant's jersey number.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.res.Resources;
import android.view.View;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RecyclerItemVirtualHorseRacingParticipant extends RecyclerItemHorseRacingParticipant {

	public RecyclerItemVirtualHorseRacingParticipant(@Nonnull Event event, @Nonnull Participant participant, boolean isEventClosed, @Nullable RecyclerItemHorseRacingSelection.Listener listener, @Nullable RecyclerItemHorseRacingSelectionWithDescription.DetailsListener markerListener) {
		super(event, participant, isEventClosed, listener, markerListener);
	}

	@Override
	public RecyclerItemType getType() {
		return RecyclerItemType.VIRTUAL_HORSE_RACING_SELECTION_PARTICIPANT_ITEM;
	}

	public static class Holder extends RecyclerItemHorseRacingParticipant.Holder {

		public Holder(@Nonnull View itemView) {
			super(itemView);
		}

		@Override
		public void displayJerseyIcon(int position, @Nullable Selection selection, @Nullable Participant participant) {
			final Resources res = itemView.getResources();
			final int resId;
			// With no participant or no horse data, resource id 0 is used, and setImageResource
			// treats 0 as no image.
			if (participant == null || participant.getHorseData() == null) {
				resId = 0;
			} else {
				final int horseNumber = participant.getHorseData().getJerseyNumber();
				// The drawable is resolved by name at runtime: jersey number 7 looks up
				// ic_horse_racing_jersey_7. getIdentifier returns 0 when no such drawable exists,
				// so an unknown number also shows no image.
				resId = res.getIdentifier("ic_horse_racing_jersey_" + horseNumber, "drawable", itemView.getContext().getPackageName());
			}

			jerseyIcon.setImageResource(resId);
			// Clears any tint and restores full opacity, since a recycled holder may still carry
			// them from an earlier row.
			jerseyIcon.setColorFilter(null);
			jerseyIcon.setImageAlpha(0xFF);
		}
	}
}
