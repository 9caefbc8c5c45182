package abbi.io.abbisdk;

public class PromotionRules {
}
