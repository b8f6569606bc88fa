/*
 * Builds a punch card from an API JSON object, with a required punch count and an optional reward
 * that is parsed into GBReward when present.
 */
package com.obvizo.v2.core.data.models.loyalty;

import org.json.JSONException;
import org.json.JSONObject;

public class GBPunchCard extends GBBaseModel {

    private int mPunches;
    private GBReward mGBReward;

    public GBPunchCard(JSONObject json) throws JSONException {
        mPunches = json.getInt("punches");
        JSONObject reward = json.optJSONObject("reward");
        // optJSONObject gives null when "reward" is missing or is not an object, so getGBReward
        // can return null; LoyaltyApiStub's punch response omits it.
        mGBReward = reward == null ? null : new GBReward(reward);
    }

    public int getPunches() {
        return mPunches;
    }

    public GBReward getGBReward() {
        return mGBReward;
    }

    /**
     * Lets a caller attach a reward to a card whose JSON had none.
     */
    public void setGBReward(GBReward gbReward) {
        mGBReward = gbReward;
    }
}
