package abbi.io.abbisdk;

/**
 * List entry that holds one PageElement for the promotion adapters.
 */
public class ModelPromotionEntry extends ElementMapper {

    private PageElement promotion;

    public ModelPromotionEntry(PageElement promotion) {
        this.promotion = promotion;
    }

    public PageElement getPromotion() {
        return promotion;
    }
}
