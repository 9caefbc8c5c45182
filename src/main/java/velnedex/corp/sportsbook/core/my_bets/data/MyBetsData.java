/*
 * Keeps the user's bets keyed by betslip id in insertion order, together with a "next" string that
 * is parsed as a UTC date. MyBetsParser fills the map directly through the package-private
 * getMyBets. Later pages or refreshes are folded in by update, which merges each incoming bet with
 * the one it replaces and keeps the earlier next date. Entry order matters: getLatestData returns
 * the first entry, and the position methods count entries from the start.
 */
package velnedex.corp.sportsbook.core.my_bets.data;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MyBetsData {

    /**
     * A LinkedHashMap keeps insertion order, and putting an existing key again keeps that key's
     * position.
     */
    private Map<String, MyBetData> mMyBetsData = new LinkedHashMap<>();
    private String mNext = null;

    Map<String, MyBetData> getMyBets() {
        return mMyBetsData;
    }

    /**
     * Replaces only a bet already stored under its betslip id, which keeps its place; an unknown
     * id is ignored and false is returned.
     */
    public boolean updateMyBet(MyBetData myBet) {
        String id = myBet.getBetslipId();

        if (mMyBetsData.containsKey(id)) {
            mMyBetsData.put(id, myBet);

            return true;
        }

        return false;
    }

    public void iterate(CollectionUtils.Runnable<MyBetData> runnable) {
        CollectionUtils.iterate(mMyBetsData.values(), runnable);
    }

    public boolean doIfFound(CollectionUtils.Predicate<MyBetData> predicate, CollectionUtils.Runnable<MyBetData> runnable) {
        return CollectionUtils.doIfFoundOnce(mMyBetsData.values(), predicate, runnable);
    }

    public <C extends Collection<MyBetData>> C filter(C result, CollectionUtils.Predicate<MyBetData> predicate) {
        return CollectionUtils.filterItems(mMyBetsData.values(), result, predicate);
    }

    public int size() {
        return mMyBetsData.size();
    }

    public void update(final IClientContext clientContext, MyBetsData data) {
        // An incoming bet that replaces a stored one first takes events merged from the old copy;
        // a bet with a new id is appended at the end.
        data.iterate((CollectionUtils.Runnable<MyBetData>) myBet -> {
            MyBetData oldMyBet = mMyBetsData.get(myBet.getBetslipId());

            if (oldMyBet != null)
                myBet.mergeEvents(clientContext, oldMyBet);

            mMyBetsData.put(myBet.getBetslipId(), myBet);
        });

        // check for next and update to the value with the earliest date
        Date currentNextDate = getNextDate();
        Date newNextDate = data.getNextDate();
        // The incoming next replaces the current one when either parsed date is null or the
        // incoming date is earlier: with current 10:00, incoming 09:00 switches and 11:00 keeps
        // the current one.
        if (currentNextDate == null || newNextDate == null || newNextDate.getTime() < currentNextDate.getTime())
            mNext = data.mNext;
    }

    public String getNext() {
        return mNext;
    }

    public Date getNextDate() {
        return Formatter.parseDateUTC(mNext);
    }

    public void setNext(String next) {
        mNext = next;
    }

    @Nullable
    public MyBetData getLatestData() {
        // Returns the first entry in insertion order, or null when the map is empty.
        return mMyBetsData.isEmpty() ? null : mMyBetsData.values().iterator().next();
    }

    /**
     * Return the position of bet with the specific id, 0 based
     */
    public int findPositionById(@Nonnull String betId) {
        int pos = 0;

        // Compares against the map keys, which are betslip ids.
        for (String id : mMyBetsData.keySet()) {
            if (id.equals(betId))
                return pos;

            pos++;
        }

        // -1 means no key matched.
        return -1;
    }

    public void putItemByPosition(@Nonnull MyBetData newAccount, int position) {

        // A position at or past the end appends. Otherwise the map is rebuilt with the new entry
        // placed just before the one now at that index, so position 1 in [A,B,C] gives [A,N,B,C].
        // A negative position matches no index, so nothing is added.
        if (position >= mMyBetsData.size()) {
            mMyBetsData.put(newAccount.getBetslipId(), newAccount);
        } else {
            Map<String, MyBetData> newList = new LinkedHashMap<>();
            int pos = 0;

            for (Map.Entry<String,MyBetData> entry : mMyBetsData.entrySet()) {
                if (pos == position)
                    newList.put(newAccount.getBetslipId(), newAccount);

                newList.put(entry.getKey(), entry.getValue());
                pos++;
            }

            // Swaps in a new map object, so a map fetched earlier through getMyBets no longer
            // reflects this data.
            mMyBetsData = newList;
        }


    }
}
