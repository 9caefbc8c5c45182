/*
 * Holds promotion data in one shared instance: promotions, tips and three item lists, each set and
 * read as whole lists. The lookups scan linearly and return the first match or null, and
 * updatePromotion swaps an entry in place by id.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import java.util.ArrayList;
import java.util.List;

public class PromotionStore {
    private static PromotionStore instance;
    private ArrayList<WMPromotionObject> promotions;
    private List<ModelPromotionEntry> tips;
    private List<PrimaryItem> primaryList;
    private List<PrimaryItem> secondaryList;
    private ArrayList<BubbleItem> bubbleList;

    /**
     * Created on the first call and reused afterwards.
     */
    public static PromotionStore getInstance() {
        if (instance == null) {
            instance = new PromotionStore();
        }
        return instance;
    }

    /**
     * setTips must have run first, since the loop reads tips.size(). Entries with a null title are
     * skipped, and a null name never matches.
     */
    public ModelPromotionEntry findTipByName(String name) {
        for (int i = 0; i < tips.size(); i++) {
            if (tips.get(i).getTitle() != null && tips.get(i).getTitle().equals(name)) {
                return tips.get(i);
            }
        }
        return null;
    }

    /**
     * Unlike the tip lookup, this returns null when promotions were never set.
     */
    public WMPromotionObject findPromotionById(long id) {
        if (promotions == null) return null;
        for (WMPromotionObject p : promotions) {
            if (p.getPromotionId() == id) return p;
        }
        return null;
    }

    /**
     * Replaces only the first entry with the same id. With no match the list is unchanged and
     * nothing is added; promotions must be set first.
     */
    public void updatePromotion(WMPromotionObject updated) {
        for (int i = 0; i < promotions.size(); i++) {
            if (promotions.get(i).getPromotionId() == updated.getPromotionId()) {
                promotions.set(i, updated);
                break;
            }
        }
    }

    /**
     * The given list object itself is stored, so later changes by the caller show through
     * getPromotions and the lookups.
     */
    public void setPromotions(ArrayList<WMPromotionObject> promotions) {
        this.promotions = promotions;
    }

    public void setTips(List<ModelPromotionEntry> tips) {
        this.tips = tips;
    }

    public ArrayList<WMPromotionObject> getPromotions() { return promotions; }
    public void setBubbleList(ArrayList<BubbleItem> bubbleList) { this.bubbleList = bubbleList; }
    public void setSecondaryList(List<PrimaryItem> secondaryList) { this.secondaryList = secondaryList; }
    public List<ModelPromotionEntry> getTips() { return tips; }
    public void setPrimaryList(List<PrimaryItem> primaryList) { this.primaryList = primaryList; }
    public List<PrimaryItem> getSecondaryList() { return secondaryList; }
    public List<PrimaryItem> getPrimaryList() { return primaryList; }
    public ArrayList<BubbleItem> getBubbleList() { return bubbleList; }
}
