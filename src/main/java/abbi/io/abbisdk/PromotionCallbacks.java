package abbi.io.abbisdk;

public interface PromotionCallbacks {
}
