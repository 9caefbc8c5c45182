/*
 * Keeps presenters in a process-wide static map keyed by an int id, so one can be handed over and
 * taken back later.
 */
package velnedex.corp.sportsbook.core;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public final class PresenterUtils
{
    private static final Map<Integer, IPresenter> sPresentersCache = new HashMap<>();

    private PresenterUtils()
    {
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <P extends IPresenter> P restorePresenter(int presenterId)
    {
        // One-shot lookup: the entry is removed, so a second call or an unknown id returns null.
        P result = (P) sPresentersCache.get(presenterId);

        sPresentersCache.remove(presenterId);

        return result;
    }

    public static <P extends IPresenter> int savePresenter(P presenter)
    {
        // The id is the presenter's hashCode; a presenter with an equal hash replaces the earlier
        // entry.
        int presenterId = presenter.hashCode();
        sPresentersCache.put(presenterId, presenter);
        return presenterId;
    }

    public static void reset()
    {
        sPresentersCache.clear();
    }
}
