package abbi.io.abbisdk;

/**
 * Runtime event state of one promotion or step: how it was triggered, from which campaign, how
 * often it was played and shown. Sent with every analytics event of the promotion.
 */
public class PromotionEventsData {

    /**
     * What started a promotion.
     */
    public enum PromotionEventsHolder {
        STATIC,
        HAPPY_MOMENT,
        TRIGGER_API,
        LINKED_PROMOTION,
        CONNECT_TO_CAMPAIGN,
        SAFE_START,
        LAUNCHER
    }

    /**
     * How a walkthrough step was entered.
     */
    public enum EntryType {
        DEFAULT,
        RELEVANT,
        SELECTED_STEP,
        AUTOMATE_STEP
    }

    private PromotionEventsHolder trigger = PromotionEventsHolder.STATIC;
    private EntryType entryType = EntryType.DEFAULT;
    private SdkConsts.SkipState skipState = SdkConsts.SkipState.DEFAULT;
    private long sourceId;
    private String cta;
    private String triggerApiId;
    private long triggeringCampaignId;
    private String triggerSource;
    private int sequenceId;
    private int showCount;
    private int playCount;
    private boolean skippable;
    private boolean clicked;
    private boolean autoAdvanced;
    private boolean stepViewed;
    private boolean editLocked;

    public PromotionEventsData() {
    }

    public PromotionEventsData(boolean skippable) {
        this.skippable = skippable;
    }

    /**
     * Each new trigger counts as one more play.
     */
    public void setTrigger(PromotionEventsHolder trigger) {
        this.trigger = trigger;
        playCount++;
    }

    public PromotionEventsHolder getTrigger() {
        return trigger;
    }

    public PromotionEventsHolder getEventsHolder() {
        return trigger;
    }

    public PromotionEventsHolder getTriggerType() {
        return trigger;
    }

    public PromotionEventsHolder getTriggerData() {
        return trigger;
    }

    /**
     * API-triggered and linked promotions are started by someone, not by the decide cycle.
     */
    public boolean isManualTrigger() {
        return trigger == PromotionEventsHolder.TRIGGER_API
                || trigger == PromotionEventsHolder.LINKED_PROMOTION
                || trigger == PromotionEventsHolder.CONNECT_TO_CAMPAIGN;
    }

    public boolean isLinked() {
        return trigger == PromotionEventsHolder.LINKED_PROMOTION || trigger == PromotionEventsHolder.CONNECT_TO_CAMPAIGN;
    }

    public boolean isFromSafeStart() {
        return trigger == PromotionEventsHolder.SAFE_START;
    }

    public String getPlayReason() {
        return entryType.name();
    }

    public void setEntryType(EntryType entryType) {
        this.entryType = entryType;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setSkipState(SdkConsts.SkipState skipState) {
        this.skipState = skipState;
    }

    public SdkConsts.SkipState getSkipState() {
        return skipState;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * A CTA set on the promotion counts as a click on it.
     */
    public void setCta(String cta) {
        this.cta = cta;
        clicked = cta != null;
    }

    public boolean wasClicked() {
        return clicked;
    }

    public String getTriggerApiId() {
        return triggerApiId;
    }

    public void setTriggeringCampaignId(long triggeringCampaignId) {
        this.triggeringCampaignId = triggeringCampaignId;
    }

    public long getTriggeringCampaignId() {
        return triggeringCampaignId;
    }

    /**
     * The id of the campaign that started this one; 0 when none did.
     */
    public long getTimestamp() {
        return triggeringCampaignId;
    }

    public void setTriggerSource(String triggerSource) {
        this.triggerSource = triggerSource;
    }

    public String getTriggeringCampaignType() {
        return triggerSource;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setAutoAdvanced(boolean autoAdvanced) {
        this.autoAdvanced = autoAdvanced;
    }

    public void setStepViewed(boolean stepViewed) {
        this.stepViewed = stepViewed;
    }

    public boolean isStepViewed() {
        return stepViewed;
    }

    public boolean isEditLocked() {
        return editLocked;
    }
}
