/*
 * Checks what the app logs under the GoogleAnalytics and Ads tags, read back through ShadowLog. It
 * covers the event and screen hits from a ringing screen and the start and stop records from
 * MainActivity. It also covers a single interstitial request that a snooze does not show before
 * the ad loads.
 */
package com.alvelix.testtimechooser.view.alarm;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static com.alvelix.testtimechooser.AppTestSupport.idleUntil;
import static com.alvelix.testtimechooser.AppTestSupport.ringingAlarmScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the analytics and ad stand-ins receive from the app. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndAdsTest {

    private static List<String> logged(String tag) {
        // Keeps only the message text, in the order it was logged under that tag.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static boolean hit(String... parts) {
        // True when any one GoogleAnalytics message contains every part. The parts may sit
        // anywhere in it and in any order, and with no parts given, any message matches.
        return logged("GoogleAnalytics").stream().anyMatch(msg -> {
            for (String part : parts) {
                if (!msg.contains(part)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void ringingScreenSendsItsHitsAndScreenToTheTrackerOfAppTracker() {
        ringingAlarmScreen(AlarmPreferences.ALARM_MODE_EXTREME, AlarmPreferences.TURNOFF_MODE_MAZE);
        // The alarm mode and the turn-off mode go out as separate event hits to the same tracker.
        assertTrue(hit("tracker=UA-00000000-4", "action=ALARM_MODE_EXTREME", "category=ALARM_ACTIVITY"));
        assertTrue(hit("tracker=UA-00000000-4", "action=TURNOFF_MODE_MAZE"));
        // The ringing screen is reported as it is shown.
        idleUntil(() -> hit("tracker=UA-00000000-4", "screen=FRAGMENT_ALARM_RINGING", "type=screenview"));
    }

    @Test
    public void mainActivityReportsItsStartAndStop() {
        // setup runs create, start and resume, then stop adds the stop record, so both lines exist
        // by the assertions.
        Robolectric.buildActivity(MainActivity.class).setup().stop();
        assertTrue(logged("GoogleAnalytics").contains("activity start " + MainActivity.class.getName()));
        assertTrue(logged("GoogleAnalytics").contains("activity stop " + MainActivity.class.getName()));
    }

    @Test
    public void interstitialIsRequestedAndNotShownBeforeItLoads() {
        AlarmActivity alarm = ringingAlarmScreen(AlarmPreferences.ALARM_MODE_CALM, AlarmPreferences.TURNOFF_MODE_MATH);
        // Opening the ringing screen leaves exactly one Ads line, the interstitial request.
        assertEquals(1, logged("Ads").size());
        assertTrue(logged("Ads").get(0).startsWith("interstitial ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX requested"));

        // The snooze that would show it: nothing is shown and no new ad is requested.
        alarm.findViewById(R.id.btnDelayAlarm).performClick();
        assertEquals(1, logged("Ads").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
