package abbi.io.abbisdk;

public class PromotionRefresher {
}
