/*
 * The "settings" node of an environment: it groups the nested sbtech, gateway, lithium and config
 * objects with a few scalar options, and exposes them only through getters.
 */
package velnedex.corp.sportsbook.core.environments.bean;

import com.google.gson.annotations.SerializedName;

public class Settings{

    @SerializedName("sbtech")
    private SBTechData sbtech;
    @SerializedName("gateway")
    private Gateway gateway;
    @SerializedName("lithium")
    private LithiumData lithium;
    @SerializedName("config")
    private ConfigURL appConfig;
    /**
     * This value is an int under the key renew_interval_min, so when the key is absent it stays at
     * 0.
     */
    @SerializedName("renew_interval_min")
    private int renewTokenInterval;
    @SerializedName("override_maintenance_mode")
    private boolean overrideMaintenanceMode;
    @SerializedName("my_bets_enabled")
    private boolean myBetsEnabled;
    @SerializedName("casino_api_brand")
    private String casinoApiBrand;
    /**
     * This is a boxed Integer, so when the key is absent it reads as null rather than 0, unlike
     * the int field above.
     */
    @SerializedName("slider_games_provider_id")
    private Integer sliderGamesProviderId;

    public Gateway getGateway() {return gateway;}

    public SBTechData getSBTech() {
        return sbtech;
    }

    public LithiumData getLithium() {return lithium;}

    /**
     * The getter name differs from both the field and the JSON key "config".
     */
    public ConfigURL getAppConfigUrl(){return appConfig;}

    public int getRenewTokenInterval() {
        return renewTokenInterval;
    }

    public boolean isOverrideMaintenanceMode() {
        return overrideMaintenanceMode;
    }

    public boolean isMyBetsEnabled() {
        return myBetsEnabled;
    }

    public String getCasinoApiBrand() {return casinoApiBrand;}
    public Integer getSliderGamesProviderId() {return sliderGamesProviderId;}

}
