/*
 * Tests the beacon receiver end to end under Robolectric. Each send writes the API URL and section
 * id into preferences, broadcasts a beacon with a distance, and idles the main looper so that
 * posted API results arrive, while LoyaltyApiStub serves section 7's card over local HTTP. The
 * first test expects a matching, close beacon to punch the card once, broadcast the new card and
 * post a notification. The second expects repeated, different, distant or failing beacons to leave
 * the count at 3.
 */
package com.obvizo.v2.core.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.obvizo.v2.core.data.models.loyalty.GBPunchCard;
import com.obvizo.v2.core.loyalty.punch.fragments.LoyaltyListPunchBaseFragment;

import org.altbeacon.beacon.Beacon;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.LoyaltyApiStub;

// Statics carry over and the 30 s window starts at a punch: the tests run in name order.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoyaltyBeaconReceiverTest {

    /**
     * Created in the first test and reused by the second, which needs the card already punched to
     * 3.
     */
    private static LoyaltyApiStub sStub;
    private final Application mApp = RuntimeEnvironment.getApplication();

    private void send(String apiUrl, String minorId, int distance) {
        // apply updates the in-memory preferences at once, so the receiver sees these values when
        // it handles the broadcast.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("loyalty_api_url", apiUrl)
                .putString("loyalty_card_punch_section_id", "7").apply();
        // With minorId "2", id2 and id3 equal the reward's major id 1 and minor id 2; id1 is
        // lowercase, while the reward's UUID is uppercase.
        Beacon beacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3(minorId).build();
        // The cast selects the Parcelable overload of putExtra.
        mApp.sendBroadcast(new Intent(mApp, LoyaltyBeaconReceiver.class)
                .putExtra(LoyaltyBeaconReceiver.EXTRA_INTENT_GBBEACON_OBJ, (Parcelable) beacon)
                .putExtra(LoyaltyBeaconReceiver.EXTRA_INTENT_DISTANCE_VALUE, distance));
        // Robolectric's paused main looper runs the receiver and any posted tasks only when it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), and idles the main looper each time so
     * results posted from the request thread are delivered. It then fails the test if the
     * condition never held.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void a_autoCheckInPunchesTheCard() throws Exception {
        sStub = new LoyaltyApiStub();
        // Copied into a HashMap because Map.of is immutable and the stub writes the new punch
        // count into this map.
        sStub.cards.put("7", new HashMap<>(Map.of("punches", 2, "reward", Map.of("validationType", "AUTO_CHECK_IN_VALIDATION",
                "automaticUUID", "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6", "automaticMajorId", 1, "automaticMinorId", 2))));
        send(sStub.url, "2", 5);
        // Expects two broadcast intents: the one this test sent to the receiver and the refresh
        // broadcast that follows the punch.
        idleUntil(() -> shadowOf(mApp).getBroadcastIntents().size() == 2);

        // The single punch request made the stub raise punches from 2 to 3.
        assertEquals(3, sStub.cards.get("7").get("punches"));
        GBPunchCard card = (GBPunchCard) shadowOf(mApp).getBroadcastIntents().get(1)
                .getSerializableExtra(LoyaltyListPunchBaseFragment.BROADCAST_LOYALTY_REFRESH_DATA_EXTRA_PUNCH_OBJECT);
        assertEquals(3, card.getPunches());
        // The reward is present here even though the stub's punch response leaves it out.
        assertEquals("2", card.getGBReward().getAutomaticMinorId());
        // Looks up the notification posted under id 4; its tap intent carries section id 7 in its
        // data string.
        Notification notification = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(4);
        assertEquals("You're checked in", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("obvizo://section=7", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void b_otherBeaconsPunchNothingAndFailuresAreLogged() throws Exception {
        // Same beacon and close enough, but inside the window opened by the first test's punch, so
        // the count must not change.
        send(sStub.url, "2", 5); // within 30 s of the punch
        // Waits past the 30-second window, so the sends that follow are turned down for other
        // reasons.
        Thread.sleep(30500);
        // Minor id 3 does not match the reward's minor id 2.
        send(sStub.url, "3", 5);
        // Matching beacon, but at distance 1000 instead of 5.
        send(sStub.url, "2", 1000);
        // Nothing listens there: the punch fails, logged after the requests queued before it.
        send("http://127.0.0.1:0", "2", 5);
        idleUntil(() -> ShadowLog.getLogsForTag("LoyaltyBeaconReceiver").stream().anyMatch(log -> log.msg.contains("PUNCH failed")));
        // Still 3, because none of the four sends since the first test's punch increased the
        // stub's count.
        assertEquals(3, sStub.cards.get("7").get("punches"));
    }
}
