/*
 * Placeholder scoreboard shown while a single event loads: update picks a layout kind from the
 * event, keeps one binder for that kind and fills its views. A binder is built only when the kind
 * changes, so repeated updates of the same kind reuse the inflated view. The pair-game binder
 * shows two participant names and a time line coloured by in-play state; the base binder shows the
 * event name and the time line. A null event removes every child and drops the binder.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.PeriodTimerView;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;

import java.util.Iterator;

import javax.annotation.Nonnull;

public class SEVLoadingScoreboardContainer extends FrameLayout {

    public SEVLoadingScoreboardContainer(Context context) {
        super(context);
    }

    public SEVLoadingScoreboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SEVLoadingScoreboardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SEVLoadingScoreboardContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Current binder; its type is compared with each event's type to decide whether the layout
     * must be swapped.
     */
    private ScoreboardViewBinder mScoreboardViewBinder;

    public void update(IClientContext clientContext, Event event) {
        // Clearing the binder as well as the children makes the next non-null event rebuild from
        // scratch.
        if (event == null) {
            mScoreboardViewBinder = null;
            removeAllViews();
            return;
        }

        Type type = Type.fromEvent(event);
        // Example: a BASE binder is in place and a pair-game event arrives, so fromEvent gives
        // PAIR and a new binder is inflated to replace the old root view; a second pair-game event
        // skips this block.
        if (mScoreboardViewBinder == null || mScoreboardViewBinder.type != type) {
            mScoreboardViewBinder = ScoreboardViewBinder.instantiate(this, type);
            removeAllViews();
            addView(mScoreboardViewBinder.rootView);
        }

        mScoreboardViewBinder.update(clientContext, event);
    }

    enum Type {
        BASE,
        PAIR;

        /**
         * Pair games map to PAIR and all other events to BASE, so the result is never null.
         */
        public static Type fromEvent(Event event) {
            Type type = null;

            if (event.isPairGame()) {
                type = PAIR;
            }

            if (type == null) {
                type = BASE;
            }

            return type;
        }
    }

    static abstract class ScoreboardViewBinder {
        final Type type;
        final View rootView;

        /**
         * createView runs before type is assigned, so a subclass createView must not read type,
         * and the subclass fields it sets must have no initializers.
         */
        ScoreboardViewBinder(ViewGroup container, Type type) {
            this.rootView = createView(container);
            this.type = type;
        }

        abstract View createView(ViewGroup container);

        abstract void update(IClientContext clientContext, @Nonnull Event event);

        static ScoreboardViewBinder instantiate(ViewGroup container, Type type) {
            ScoreboardViewBinder result;

            switch (type) {
                case PAIR:
                    result = new PairGameScoreboardViewBinder(container, type);
                    break;
                // Any unlisted type falls through to the base binder.
                default:
                    /* fall through */
                case BASE:
                    result = new BaseScoreboardViewBinder(container, type);
                    break;
            }

            return result;
        }
    }

    static class PairGameScoreboardViewBinder extends ScoreboardViewBinder {
        private TextView mParticipant1View;
        private TextView mParticipant2View;
        private PeriodTimerView mEventDateView;

        PairGameScoreboardViewBinder(ViewGroup container, Type type) {
            super(container, type);
        }

        @Override
        View createView(ViewGroup container) {
            // Inflated with the container for its layout params but not attached; the container
            // adds the root view itself.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.sev_loading_scoreboard_pairgame, container, false);

            mParticipant1View = view.findViewById(R.id.sev_loading_participant1);
            mParticipant2View = view.findViewById(R.id.sev_loading_participant2);
            mEventDateView = view.findViewById(R.id.sev_loading_scoreboard_time);

            return view;
        }

        @Override
        public void update(IClientContext clientContext, Event event) {
            // Expects at least two participants, because the iterator's next throws
            // NoSuchElementException once exhausted; only the first two are shown.
            Iterator<Participant> iterator = event.getParticipants();

            Participant participant1 = iterator.next();
            Participant participant2 = iterator.next();

            mParticipant1View.setText(participant1.getName());
            mParticipant2View.setText(participant2.getName());

            mEventDateView.setText(event.getMEVScoreboard(clientContext), event.getMatchTimer());
            // Only this binder recolours the time line; the base binder keeps whatever colour the
            // layout sets.
            mEventDateView.setTextColor(ContextCompat.getColor(mEventDateView.getContext(),
                    event.inPlay()
                            ? R.color.sb_colour_accent
                            : R.color.sb_colour_01));
        }
    }

    static class BaseScoreboardViewBinder extends ScoreboardViewBinder {
        private TextView mEventNameView;
        private PeriodTimerView mEventDateView;

        BaseScoreboardViewBinder(ViewGroup container, Type type) {
            super(container, type);
        }

        @Override
        View createView(ViewGroup container) {
            final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.sev_loading_scoreboard_general, container, false);

            mEventNameView = view.findViewById(R.id.sev_loading_event_name);
            mEventDateView = view.findViewById(R.id.sev_loading_scoreboard_time);

            return view;
        }

        @Override
        public void update(IClientContext clientContext, Event event) {
            mEventNameView.setText(event.getName());
            mEventDateView.setText(event.getMEVScoreboard(clientContext), event.getMatchTimer());
        }
    }
}
