/*
 * Turns beacon broadcasts into automatic loyalty punches. Each broadcast may refresh the cached
 * punchcard and section id (at most once per 60 seconds) and stores the beacon and its distance.
 * If a punchcard is cached, the beacon is checked against the reward's auto check-in identifiers,
 * and a match triggers a punch request limited to one per 30 seconds. Otherwise a details request
 * is sent, with only one pending at a time. The receiver is also the API listener: a successful
 * details request caches the punchcard and re-checks the stored beacon, and a successful punch
 * broadcasts the updated card and posts a notification.
 */
package com.obvizo.v2.core.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.loyalty.GBBaseModel;
import com.obvizo.v2.core.data.models.loyalty.GBPunchCard;
import com.obvizo.v2.core.data.models.loyalty.GBReward;
import com.obvizo.v2.core.loyalty.data.LoyaltyManager;
import com.obvizo.v2.core.loyalty.punch.fragments.LoyaltyListPunchBaseFragment;
import com.obvizo.v2.core.notifications.utils.NotificationUtils;
import com.obvizo.v2.data.Settings;

import java.util.Calendar;
import java.util.List;

import org.altbeacon.beacon.Beacon;

@SuppressWarnings("unused")
public class LoyaltyBeaconReceiver extends BroadcastReceiver implements LoyaltyManager.GBLoyaltyApiListener {

    private static final String TAG = "LoyaltyBeaconReceiver";
    /**
     * Context from the latest onReceive; the API callbacks use it later for punch requests and
     * notifications.
     */
    private Context mCurrentContext;

    // Last time the cached punchcard data was refreshed
    private static long mTimeStampBeaconUnavailable;

    // To limit API requests
    private static int mAttemptsGetData = 0;

    // To limit do punch request
    private static long mTimeStampDoPunchRequest;
    /**
     * True while a details request is outstanding; any list success, punchcard success or failure
     * clears it.
     */
    private static boolean isPendingGetDetailsRequest;

    // Temporary Objects
    private Beacon mTemporaryLastBeacon;
    /**
     * -1 means no usable distance; processLastBeaconFound accepts only 0 to 999.
     */
    private int mTemporaryDistance;

    /**
     * Static, so the cache and section id are shared by every instance of this receiver.
     */
    private static GBPunchCard mGBPunchCard;
    private static String mSectionId;

    public static final String EXTRA_INTENT_GBBEACON_OBJ = GBBeaconManager.EXTRA_INTENT_GBBEACON_OBJ;
    public static final String EXTRA_INTENT_DISTANCE_VALUE = GBBeaconManager.EXTRA_INTENT_DISTANCE_VALUE;

    @Override
    public void onReceive(Context context, Intent intent) {
        mCurrentContext = context;

        // Get the punchcard details after 60 seconds

        if ((Calendar.getInstance().getTimeInMillis() - mTimeStampBeaconUnavailable) > 60000) {
            mGBPunchCard = LoyaltyManager.instance().getPunchCardDetailsCache();
            mSectionId = Settings.getLoyaltyCardPunchSectionId();
            mTimeStampBeaconUnavailable = Calendar.getInstance().getTimeInMillis();
            mAttemptsGetData = 0;
        }
        mTemporaryLastBeacon = intent.getParcelableExtra(EXTRA_INTENT_GBBEACON_OBJ);
        // A missing extra yields -1, which processLastBeaconFound rejects.
        mTemporaryDistance = intent.getIntExtra(EXTRA_INTENT_DISTANCE_VALUE, -1);

        // Check punhcard details is avalaible
        if( mGBPunchCard != null && mSectionId != null) {
            processLastBeaconFound();
        }
        else {
            // limit the number of request
            if (mSectionId != null && mAttemptsGetData < 10 && !isPendingGetDetailsRequest) {
                mAttemptsGetData++;
                isPendingGetDetailsRequest = true;
                // Before doing the punch, find details of punchcard
                LoyaltyManager.instance().getPunchcardDetails(context, this, false);
            }
        }
    }

    private void processLastBeaconFound() {
        if (mGBPunchCard != null && mGBPunchCard.getGBReward() != null &&
                mGBPunchCard.getGBReward().getValidationType() == GBReward.GBRewardValidationType.AUTO_CHECK_IN_VALIDATION &&
                mSectionId != null && mTemporaryLastBeacon != null && mTemporaryDistance > -1 &&
                mTemporaryDistance < 1000) {

            GBLog.d(TAG, "Received Broadcast GBBeacon: " + mTemporaryLastBeacon.toString() + " Distance: " + mTemporaryDistance);

            // Because of short-circuit evaluation, the 30-second throttle is checked, and
            // consumed, only for a matching beacon.
            if (isLoyaltyCardBeacon(mTemporaryLastBeacon, mGBPunchCard.getGBReward()) && isDoPunchRequestAvailable()) {
                LoyaltyManager.instance().doPunchRequest(mCurrentContext, this, mGBPunchCard, null, mSectionId);
            }
        }
        // Cleared after use so a later details callback cannot punch again with the same beacon.
        mTemporaryLastBeacon = null;
        mTemporaryDistance = -1;
    }
    private boolean isLoyaltyCardBeacon(Beacon gbBeacon, GBReward gbReward) {
        boolean isLoyaltyCardBeacon = false;

        if (gbBeacon == null) {
            GBLog.e(TAG, "On isLoyaltyCardBeacon the beacon object is null");
            return false;
        }

        if (gbReward == null) {
            GBLog.e(TAG, "On isLoyaltyCardBeacon the gbReward object is null");
            return false;
        }

        // Compares the string forms of all three identifiers case-insensitively; a null reward
        // identifier makes the match fail.
        if (gbBeacon.getId1().toString().equalsIgnoreCase(gbReward.getAutomaticUUID()) &&
                gbBeacon.getId2().toString().equalsIgnoreCase(gbReward.getAutomaticMajorId()) &&
                gbBeacon.getId3().toString().equalsIgnoreCase(gbReward.getAutomaticMinorId())) {
            isLoyaltyCardBeacon = true;
        }

        return isLoyaltyCardBeacon;
    }

    private boolean isDoPunchRequestAvailable() {
        // If the last doPunch request is more than 30 sec
        if (Calendar.getInstance().getTimeInMillis() - mTimeStampDoPunchRequest > 30000) {
            mTimeStampDoPunchRequest = Calendar.getInstance().getTimeInMillis();
            return true;
        }
        else {
            return false;
        }
    }


    @Override
    public void onRequestListSuccess(LoyaltyManager.GBLoyaltyApiRequestType requestType, List<GBBaseModel> items, boolean isAnotherPageAvailable) {
        // Only clears the pending flag; list results are not cached.
        isPendingGetDetailsRequest = false;
    }

    @Override
    public void onRequestSuccess(LoyaltyManager.GBLoyaltyApiRequestType requestType, GBBaseModel item, boolean isAnotherPageAvailable) {
        if (item != null && item instanceof GBPunchCard) {

            // Keep the cached reward when the received punchcard has none
            GBPunchCard gbPunchcard = (GBPunchCard) item;
            if (gbPunchcard.getGBReward() == null && mGBPunchCard != null) {
                gbPunchcard.setGBReward(mGBPunchCard.getGBReward());
            }
            // Replaces the cache for both details and punch responses.
            mGBPunchCard = gbPunchcard;

            // Cleared only when the item is a GBPunchCard; other items leave the flag set.
            isPendingGetDetailsRequest = false;
        }

        // The refresh broadcast goes through the application context, while the notification uses
        // the context of the last onReceive.
        if (requestType == LoyaltyManager.GBLoyaltyApiRequestType.DO_PUNCHCARD_PUNCH && item != null && item instanceof GBPunchCard) {
            // Send PunchCard
            if (GBApplication.getAppContext() != null) {
                Intent punchCardIntent = new Intent(LoyaltyListPunchBaseFragment.BROADCAST_LOYALTY_REFRESH_DATA_INTENT_ACTION);
                punchCardIntent.putExtra(LoyaltyListPunchBaseFragment.BROADCAST_LOYALTY_REFRESH_DATA_EXTRA_PUNCH_OBJECT, mGBPunchCard);
                GBApplication.getAppContext().sendBroadcast(punchCardIntent);

                // Generate Notification
                pushNotificationAutoCheckIn(mCurrentContext, mSectionId);
            }

        }
        else if (requestType == LoyaltyManager.GBLoyaltyApiRequestType.GET_PUNCHCARD_DETAILS && item != null && item instanceof GBPunchCard) {
            // Re-runs the beacon check with the stored beacon, which is still set because the
            // earlier check was skipped.
            processLastBeaconFound();
        }
    }

    @Override
    public void onRequestFailed(LoyaltyManager.GBLoyaltyApiRequestType requestType, String erreurMessage) {
        GBLog.e(TAG, "Request " + requestType.name() + " failed. Message: " + erreurMessage);
        // Drops the stored beacon so a failed request leaves nothing to process later.
        mTemporaryLastBeacon = null;
        mTemporaryDistance = -1;
        isPendingGetDetailsRequest = false;
    }

    private void pushNotificationAutoCheckIn(Context context, String sectionId) {
        // The deep link carries the section id, which is also passed as the notification's other
        // section arguments.
        String link = "obvizo://section="+sectionId;
        NotificationUtils.generateNotification(context, 4, Languages.getYoureChekdedin(), sectionId, Settings.getGbsettingsNotifviewAlertsound(), link, sectionId, null, null);
    }
}
