package abbi.io.abbisdk.info;

public class WMCampaignInfo {
}
