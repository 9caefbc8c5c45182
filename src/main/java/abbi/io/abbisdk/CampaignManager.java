package abbi.io.abbisdk;

public class CampaignManager {
}
