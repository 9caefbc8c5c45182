/*
 * A base for list items whose holders show a football score and home and away red card counts.
 * setupScoreBoard fills the holder's views from scoreboard data, or hides them when the data is
 * null.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.scoreboard.FootballScoreboard;

import javax.annotation.Nonnull;

public abstract class RecyclerItemWithRedCards<HRC extends ViewHolderWithRedCards> implements RecyclerItem<HRC> {

    public final void setupScoreBoard(@Nonnull HRC cards, FootballScoreboard.Data data) {
            // Without data, the score is hidden and both red card views go through the null path,
            // which hides them.
            if (data == null) {
                cards.scoreView.setVisibility(View.GONE);
                setupRedCardsView(cards.homeCardView, null);
                setupRedCardsView(cards.awayCardView, null);
            } else {
                cards.scoreView.setVisibility(View.VISIBLE);
                cards.scoreView.setText(data.score);
                // Live matches get a separate score colour resource.
                cards.scoreView.setTextColor(ContextCompat.getColor(cards.itemView.getContext(), data.isLive ? R.color.betslip_item_scoreboard_live : R.color.betslip_item_scoreboard));
                setupRedCardsView(cards.homeCardView, data.hRedCards);
                setupRedCardsView(cards.awayCardView, data.aRedCards);
            }
    }

    private void setupRedCardsView(@Nonnull TextView redCard, String val) {
        // A null or empty value, or one equal to Strings.DIGITS[0], hides the card view.
        if (Strings.isNullOrEmpty(val) || val.equals(Strings.DIGITS[0])) {
            redCard.setVisibility(View.GONE);
        } else {
            // A value equal to Strings.DIGITS[1] shows the card with empty text. Any other value
            // is shown as its own text.
            redCard.setText(Strings.DIGITS[1].equals(val) ? "" : val);
            redCard.setVisibility(View.VISIBLE);
        }
    }
}
