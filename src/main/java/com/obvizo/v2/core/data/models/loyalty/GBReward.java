/*
 * Parses from JSON a reward's validation type and the beacon identifiers used for automatic
 * validation. Only the type is required.
 */
package com.obvizo.v2.core.data.models.loyalty;

import org.json.JSONException;
import org.json.JSONObject;

public class GBReward extends GBBaseModel {

    public enum GBRewardValidationType { AUTO_CHECK_IN_VALIDATION, CODE_VALIDATION }

    private GBRewardValidationType mValidationType;
    private String mAutomaticUUID;
    private String mAutomaticMajorId;
    private String mAutomaticMinorId;

    public GBReward(JSONObject json) throws JSONException {
        // getString throws JSONException when the key is missing. valueOf throws
        // IllegalArgumentException unless the text matches a constant name exactly, including
        // case.
        mValidationType = GBRewardValidationType.valueOf(json.getString("validationType"));
        // optString returns an empty string for a missing key and turns numbers into text, so the
        // test's automaticMinorId 2 reads back as "2".
        mAutomaticUUID = json.optString("automaticUUID");
        mAutomaticMajorId = json.optString("automaticMajorId");
        mAutomaticMinorId = json.optString("automaticMinorId");
    }

    public GBRewardValidationType getValidationType() {
        return mValidationType;
    }

    public String getAutomaticUUID() {
        return mAutomaticUUID;
    }

    public String getAutomaticMajorId() {
        return mAutomaticMajorId;
    }

    public String getAutomaticMinorId() {
        return mAutomaticMinorId;
    }
}
