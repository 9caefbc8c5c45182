/*
 * A holder that caches the score and red card TextViews that
 * RecyclerItemWithRedCards.setupScoreBoard writes to.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;

import javax.annotation.Nonnull;

public class ViewHolderWithRedCards extends TypedViewHolder {

	final TextView  scoreView;
	final TextView  homeCardView;
	final TextView  awayCardView;

	public ViewHolderWithRedCards(@Nonnull View itemView, RecyclerItemType type) {
		super(itemView, type);

		// Every layout used with this holder needs all three ids. Otherwise a view is null and
		// setupScoreBoard fails on it.
		scoreView = itemView.findViewById(R.id.match_score_view);
		homeCardView= itemView.findViewById(R.id.home_red_card);
		awayCardView = itemView.findViewById(R.id.away_red_card);
	}
}
