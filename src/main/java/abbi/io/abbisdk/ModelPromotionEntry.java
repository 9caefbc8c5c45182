package abbi.io.abbisdk;

/**
 * List entry that holds one PageElement for the promotion adapters.
 */
public class ModelPromotionEntry extends ElementMapper {

    private PageElement promotion;

    public ModelPromotionEntry(PageElement promotion) {
        super(promotion.getStepName(), promotion.getId(), promotion.isDefined(), "element");
        this.promotion = promotion;
    }

    private ModelPromotionEntry(String title) {
        super(title, "-1", false, "");
    }

    /**
     * A header row of the lists, showing the title; it holds no element.
     */
    public static ModelPromotionEntry header(String title) {
        return new ModelPromotionEntry(title);
    }

    public PageElement getPromotion() {
        return promotion;
    }
}
