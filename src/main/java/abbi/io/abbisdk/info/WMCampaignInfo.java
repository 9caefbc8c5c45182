package abbi.io.abbisdk.info;

import java.util.HashMap;

/**
 * What the app is told about a dismissed campaign: the session, the CTA that closed it, the
 * campaign id and the user and campaign attributes at that moment.
 */
public class WMCampaignInfo {
    private final String sessionId;
    private final String cta;
    private final String ctaId;
    private final String campaignId;
    private final HashMap<String, Object> userAttributes;
    private final HashMap<String, Object> campaignAttributes;

    public WMCampaignInfo(String sessionId, String cta, String ctaId, String campaignId,
                          HashMap<String, Object> userAttributes, HashMap<String, Object> campaignAttributes) {
        this.sessionId = sessionId;
        this.cta = cta;
        this.ctaId = ctaId;
        this.campaignId = campaignId;
        this.userAttributes = userAttributes;
        this.campaignAttributes = campaignAttributes;
    }
}
