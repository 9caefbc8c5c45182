package velnedex.corp.sportsbook.core.data.user.bonus_offers;

import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.Strings;

/**
 * Pop-up configuration of a bonus offer, read by Gson from the portal's
 * GetBonusOfferPopUpConfiguration answer ({"Header": ..., "Description": ...}). The offer info it
 * belongs to is attached after parsing.
 */
public class BonusOfferData {

    /**
     * Title of the bonus offer pop-up.
     */
    @SerializedName("Header")
    private String header;

    /**
     * Text of the bonus offer pop-up.
     */
    @SerializedName("Description")
    private String description;

    private transient BonusOfferInfo bonusOfferInfo;

    public String getHeader() {
        return header;
    }

    public String getDescription() {
        return description;
    }

    public BonusOfferInfo getBonusOfferInfo() {
        return bonusOfferInfo;
    }

    public void setBonusOfferInfo(BonusOfferInfo bonusOfferInfo) {
        this.bonusOfferInfo = bonusOfferInfo;
    }

    /**
     * Valid when it belongs to an offer with an id and has a header or a description to show.
     */
    public boolean isDataValid() {
        return bonusOfferInfo != null && !Strings.isNullOrEmpty(bonusOfferInfo.getCustomerBonusOfferID())
                && (!Strings.isNullOrEmpty(header) || !Strings.isNullOrEmpty(description));
    }
}
