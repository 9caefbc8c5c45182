/*
 * Base for per-event header views: typeFromEvent sorts an event into a Type, instantiate builds
 * the header class for that Type, and each subclass reports its Type through getType so a caller
 * can tell whether an existing header still fits. setEvent pushes event data into a header;
 * refresh is left to each subclass.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards;

import android.content.Context;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.client.ui.view.scoreboards.pair_game.BasePairGameScoreboardHeader;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.pair_game.GeneralPairGameScoreboardHeader;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.SetsScoreboardHeader;
import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nullable;

public abstract class SingleEventHeaderTitleView extends HeaderTitleView {
    public enum Type {
        DEFAULT,
        BASE_PAIR,
        GENERAL_PAIR,
        GENERAL_SETS,
        ANIMAL_RACING,
    }

    public SingleEventHeaderTitleView(Context context) {
        super(context);
    }

    public SingleEventHeaderTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleEventHeaderTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SingleEventHeaderTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Checks in order: null gives DEFAULT, an animal-racing sport wins before the pair-game test,
     * then pair games split by sport. Example: a tennis pair game gives GENERAL_SETS, a pair game
     * of any other unlisted sport gives GENERAL_PAIR, and a non-pair, non-racing event gives
     * DEFAULT.
     */
    public static Type typeFromEvent(@Nullable Event event) {
        Type type = null;

        if (event == null) {
            type = Type.DEFAULT;
        } else if (event.getSport().isAnimalRacing) {
            type = Type.ANIMAL_RACING;
        } else if (event.isPairGame()) {
            switch (event.getSport()) {
                case Tennis:
                case Volleyball:
                case Baseball:
                    type = Type.GENERAL_SETS;
                    break;
                default:
                    type = Type.GENERAL_PAIR;
                    break;
            }
        }

        // Non-pair, non-racing events leave type null and end up as DEFAULT.
        return type == null ? Type.DEFAULT : type;
    }

    public static SingleEventHeaderTitleView instantiate(Type type, Context context) {
        SingleEventHeaderTitleView result;

        switch (type) {
            case BASE_PAIR:
                result = new BasePairGameScoreboardHeader(context);
                break;
            case GENERAL_PAIR:
                result = new GeneralPairGameScoreboardHeader(context);
                break;
            case GENERAL_SETS:
                result = new SetsScoreboardHeader(context);
                break;
            case ANIMAL_RACING:
                result = new HorseRacingScoreboardHeaderView(context);
                break;
            // DEFAULT and any other unmatched type get the simple header.
            default:
                result = new SimpleScoreboardHeaderView(context);
                break;
        }

        return result;
    }

    public abstract Type getType();

    public abstract void setEvent(Event event);

    protected abstract void refresh();
}
