/*
 * Gson model of the premium dialog settings: an enable flag, a global premium flag plus one per
 * module, and whether the subscribe and reward buttons show. Absent flags read false, and an
 * absent buttons object stays null.
 */
package com.jalnenex.app.model.premium;

import com.google.gson.annotations.SerializedName;

/** The premium dialog settings (remote config app_premium_dialog_json). */
public class Premium {
    @SerializedName("is_enable")
    public boolean isEnable;
    @SerializedName("is_global_premium")
    public boolean isGlobalPremium;
    @SerializedName("is_global_premium_muv")
    public boolean isGlobalPremiumMuv;
    @SerializedName("is_global_premium_mub")
    public boolean isGlobalPremiumMub;
    @SerializedName("is_global_premium_mic")
    public boolean isGlobalPremiumMic;
    @SerializedName("is_global_premium_mav")
    public boolean isGlobalPremiumMav;
    @SerializedName("buttons")
    public Buttons buttons;

    public static class Buttons {
        @SerializedName("subscribe")
        public Button subscribe;
        @SerializedName("reward")
        public Button reward;
    }

    /**
     * Both buttons share this type, which carries only its is_show flag.
     */
    public static class Button {
        @SerializedName("is_show")
        public boolean isShow;
    }
}
