package abbi.io.abbisdk;

/**
 * Makes the loaded campaigns presentable again (before a linked campaign is opened, which may
 * already have been presented this session).
 */
public class PromotionRefresher {

    public static void refresh() {
        CampaignManager.getInstance().flushCaches();
    }
}
