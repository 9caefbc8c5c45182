package abbi.io.abbisdk.bl.promotions;

public class ABPromotionLoader {
}
