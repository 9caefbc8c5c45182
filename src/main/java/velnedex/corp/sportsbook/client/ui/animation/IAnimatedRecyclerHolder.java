/*
 * Mixin for RecyclerView view holders that animate, mainly the change of a scoreboard from
 * pre-match to in-play. Three entry points take a bet-slip selection, a bet-placement pick or an
 * event, derive the timer, scoreboard text and animation flag, and pass them to the five-argument
 * preMatchToInPlayUpdate. That method either plays the named in-play animation, defers a text
 * update until a running animation ends, or sets the text and visibility at once. Each entry point
 * then recolours the scoreboard when nothing is animating. The update methods call scoreboard and
 * animations without null checks, so implementers using them must override both.
 */
package velnedex.corp.sportsbook.client.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.items.animations.ItemHolderInPlayAnimation;
import velnedex.corp.sportsbook.client.ui.view.AnimatedRemoveIcon;
import velnedex.corp.sportsbook.client.ui.view.CheckBoxContainer;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MatchTimerData;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.betting.AbsBetPlacementPresenter;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;

import javax.annotation.Nullable;

public interface IAnimatedRecyclerHolder extends IAnimatedObject {
    /**
     * The cast throws ClassCastException unless the implementing class extends
     * RecyclerView.ViewHolder.
     */
    default RecyclerView.ViewHolder holder() {
        return (RecyclerView.ViewHolder) this;
    }

    default View removeItemAnimationBkg() {
        return null;
    }

    default CheckBoxContainer checkBox() {
        return null;
    }

    default void preMatchToInPlayUpdate(MyBetData.SelectionData selection, String animationName, String scoreboardText) {
        Event event = selection.getEvent();
        MatchTimerData matchTimerData = event == null ? null : event.getMatchTimer();
        // A missing event means no timer and no animation, so the selection's in-play flag only
        // matters to a colour set when an animation ends.
        boolean showAnimation = event != null && event.showInPlayAnimation();
        preMatchToInPlayUpdate(matchTimerData, scoreboardText, showAnimation, selection.isInPlay(), animationName);
        // The recolour happens only when no animation will set the colour, and here it uses
        // isScoreboardInPlay rather than the isInPlay value passed to the animation.
        if (!showAnimation && !animations().isRunning(animationName)) {
            final int textColor = selection.isScoreboardInPlay() ? R.color.betslip_item_scoreboard_live : R.color.betslip_item_scoreboard;
            scoreboard().setTextColor(ContextCompat.getColor(
                    getContext(),
                    textColor
            ));
        }
    }

    default void preMatchToInPlayUpdate(AbsBetPlacementPresenter.PickData pick, String animationName) {
        preMatchToInPlayUpdate(pick.matchTimerData, pick.allScoreboardText, pick.showInPlayAnimation, pick.inPlay, animationName);
        if (!pick.showInPlayAnimation && !animations().isRunning(animationName)) {
            // A finished pick gets the plain colour: for example, inPlay true and finished true
            // gives betslip_item_scoreboard.
            final int textColor = pick.inPlay && !pick.finished ? R.color.betslip_item_scoreboard_live : R.color.betslip_item_scoreboard;
            scoreboard().setTextColor(ContextCompat.getColor(
                    getContext(),
                    textColor
            ));
        }
        // Cleared so the next bind of the same pick does not replay the animation.
        pick.showInPlayAnimation = false;
    }

    /**
     * Branch order matters: a requested animation wins, then a running one defers the text, and
     * only with neither is the scoreboard set directly. Null or empty text hides it with
     * INVISIBLE, which keeps its layout space.
     */
    default void preMatchToInPlayUpdate(@Nullable MatchTimerData matchTimerData, String allScoreboardText, boolean showAnimation, boolean inPlay, @NonNull String animationName) {
        if (showAnimation) {
            ItemHolderInPlayAnimation.InPlayData inPlayData = new ItemHolderInPlayAnimation.InPlayData(allScoreboardText, matchTimerData);
            Animator inPlayAnimation = animations().animation(animationName, inPlayData);
            // The colour waits for the animation to end, and inPlay chooses between the live
            // colour and the plain one.
            inPlayAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    final int textColor = inPlay ? R.color.betslip_item_scoreboard_live : R.color.betslip_item_scoreboard;
                    scoreboard().setTextColor(ContextCompat.getColor(
                            getContext(),
                            textColor
                    ));
                }
            });
            inPlayAnimation.start();
        } else if (animations().isRunning(animationName)) {
            // Defer the text update until the running animation completes
            animations().get(animationName).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scoreboard().setText(allScoreboardText, matchTimerData);
                }
            });
        } else if (Strings.isNullOrEmpty(allScoreboardText)) {
            scoreboard().setVisibility(View.INVISIBLE);
        } else {
            scoreboard().setVisibility(View.VISIBLE);
            scoreboard().setText(allScoreboardText, matchTimerData);
        }
    }

    /**
     * isLeft serves as the in-play flag for the animation's end colour and also chooses the
     * in-play colour over the inactive scoreboard colour below.
     */
    default void preMatchToInPlayUpdate(IClientContext context, Event event, String animationName, boolean isLeft) {
        preMatchToInPlayUpdate(
                event.getMatchTimer(),
                event.getMEVScoreboard(context),
                event.showInPlayAnimation(),
                isLeft,
                animationName
        );

        if (!event.showInPlayAnimation() && !animations().isRunning(animationName)) {
            final Scoreboard scoreboard = event.getScoreboard();
            // A removed scoreboard is hidden instead of recoloured, and a null scoreboard counts
            // as neither removed nor finished. For example, isLeft true with no scoreboard gives
            // scoreboard_football_period_view_text_color_inplay.
            final boolean isRemoved = scoreboard != null && scoreboard.isRemoved();

            if (isRemoved) {
                scoreboard().setVisibility(View.INVISIBLE);
            } else {
                final boolean isFinished = scoreboard != null && scoreboard.isFinished();
                final int textColorInActive = R.color.mev_scoreboard;
                final int textColorInPlay = isFinished ? R.color.sev_scoreboard_period : R.color.scoreboard_football_period_view_text_color_inplay;
                final int textColor = isLeft ? textColorInPlay : textColorInActive;
                scoreboard().setTextColor(ContextCompat.getColor(
                        getContext(),
                        textColor
                ));
            }
        }

        // Reset after use, so later binds of this event skip the in-play animation.
        event.showInPlayAnimation(false);
    }

    default PeriodTimerView scoreboard() {
        return null;
    }

    default View favIcon() {
        return null;
    }

    default View expandButton() {
        return null;
    }

    default boolean isCustomAnimationAllowed() {
        return false;
    }

    default void allowCustomAnimation(boolean value) {

    }

    default ViewGroup mainContainer() {
        return null;
    }

    default AnimatedRemoveIcon removeIcon() {
        return null;
    }

    default View animatedCard() {
        return null;
    }

    default ViewGroup selectionContainer() {
        return null;
    }

    default View favouritesAlertsContainer() {
        return null;
    }

    View rootView();

    /**
     * These helpers all resolve through rootView's context, so rootView must return a view that is
     * attached to a context.
     */
    default int getDimenInPixels(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    default String getString(int id) {
        return getContext().getResources().getString(id);
    }

    default int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    default Context getContext() {
        return rootView().getContext();
    }

}
