/*
 * Holds the two video ids for one event. An entry counts as usable when either id is non-empty.
 */
package velnedex.corp.sportsbook.core.data.video;

import velnedex.corp.sportsbook.core.Strings;

public class VideoConfigData {

    private String atrId;

    private String rukId;

    public String getAtrId() {
        return atrId;
    }

    public void setAtrId(String atrId) {
        this.atrId = atrId;
    }


    public String getRukId() {
        return rukId;
    }

    public void setRukId(String rukId) {
        this.rukId = rukId;
    }

    public boolean isValid() {
        // Either id is enough: atrId "" with rukId "r9" is still valid.
        return !Strings.isNullOrEmpty(atrId) || !Strings.isNullOrEmpty(rukId);
    }
}
