/*
 * Runs loyalty API calls off the main thread and hands the results back on it. Both public
 * requests go through request, which queues an HTTP call on one worker thread and parses the body
 * as a GBPunchCard. It then posts to the main looper, where it stores the card in the cache and
 * calls onRequestSuccess. Any exception instead reaches onRequestFailed with its text. The
 * listener is therefore called on the main thread, and the cache changes only there.
 */
package com.obvizo.v2.core.loyalty.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.core.data.models.loyalty.GBBaseModel;
import com.obvizo.v2.core.data.models.loyalty.GBPunchCard;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LoyaltyManager {

    public enum GBLoyaltyApiRequestType { GET_PUNCHCARD_DETAILS, DO_PUNCHCARD_PUNCH }

    public interface GBLoyaltyApiListener {
        void onRequestListSuccess(GBLoyaltyApiRequestType requestType, List<GBBaseModel> items, boolean isAnotherPageAvailable);

        void onRequestSuccess(GBLoyaltyApiRequestType requestType, GBBaseModel item, boolean isAnotherPageAvailable);

        void onRequestFailed(GBLoyaltyApiRequestType requestType, String erreurMessage);
    }

    private static final LoyaltyManager sInstance = new LoyaltyManager();
    /**
     * One worker thread runs the requests one at a time, in the order they were submitted.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last card parsed from a successful response of either request type; it is null
     * until one succeeds.
     */
    private GBPunchCard mPunchCardDetailsCache;

    public static LoyaltyManager instance() {
        return sInstance;
    }

    public GBPunchCard getPunchCardDetailsCache() {
        return mPunchCardDetailsCache;
    }

    public void getPunchcardDetails(Context context, GBLoyaltyApiListener listener, boolean forceRefresh) {
        request(listener, GBLoyaltyApiRequestType.GET_PUNCHCARD_DETAILS, "GET", Settings.getLoyaltyCardPunchSectionId() + "/punchcard");
    }

    public void doPunchRequest(Context context, GBLoyaltyApiListener listener, GBPunchCard punchCard, String comment, String sectionId) {
        request(listener, GBLoyaltyApiRequestType.DO_PUNCHCARD_PUNCH, "POST", sectionId + "/punchcard/punch");
    }

    private void request(GBLoyaltyApiListener listener, GBLoyaltyApiRequestType requestType, String method, String path) {
        // The URL is read on the calling thread when the request is queued, so a later change to
        // the setting does not affect requests already waiting.
        String baseUrl = Settings.getLoyaltyApiUrl();
        mExecutor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/sections/" + path).openConnection();
                connection.setRequestMethod(method);
                // getInputStream throws for an unreachable host or an error status such as 404,
                // which sends these cases to the catch block. A punch response is also parsed as a
                // card.
                GBPunchCard punchCard = new GBPunchCard(new JSONObject(new String(connection.getInputStream().readAllBytes())));
                mMainHandler.post(() -> {
                    mPunchCardDetailsCache = punchCard;
                    listener.onRequestSuccess(requestType, punchCard, false);
                });
            } catch (Exception e) {
                mMainHandler.post(() -> listener.onRequestFailed(requestType, e.toString()));
            }
        });
    }
}
