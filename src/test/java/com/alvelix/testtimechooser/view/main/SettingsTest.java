/*
 * Robolectric tests that drive the app's settings screens as a user would. Each test builds
 * MainActivity, clicks through to Settings, then creates the activity that the app recorded as
 * started, from that same intent. Rows are tapped by finding the preference object in the list
 * adapter, and dialogs are reached through the latest dialog Robolectric recorded. Stored values
 * are then read back through SharedPreferences, CommonAlarmPreferences or AlarmPreferences for a
 * given mode, so changes to key names or to the link between key suffix and mode fail here.
 */
package com.alvelix.testtimechooser.view.main;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.model.CommonAlarmPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alvelix.testtimechooser.AppTestSupport.click;
import static com.alvelix.testtimechooser.AppTestSupport.idle;
import static com.alvelix.testtimechooser.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application used by every helper; its shadow records the activities started,
     * and it backs the preference stores read in assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The settings activity the app asked the system to start, created as the system would. */
    private <T extends PreferenceActivity> T started(Class<T> type) {
        // Takes the next recorded start, so each call uses up one intent; if nothing was started,
        // intent is null and the next line throws NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails the test when the app asked for a different screen than the caller expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands the activity the same extras, and setup() runs
        // create, start and resume so the preference screen and list exist before tap is used.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(PreferenceActivity activity, String key) {
        // A key missing from the screen gives null here, which matches no row and ends in the
        // AssertionError below.
        Preference preference = activity.getPreferenceScreen().findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity, since the adapter's items are the Preference objects
            // themselves.
            if (adapter.getItem(i) == preference) {
                // Clicking a freshly built row view lets the preference screen handle it as a tap:
                // a switch toggles, a dialog preference opens its dialog.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // idle() runs before returning, so callers assert only after the work the click
                // set off.
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void vibrationSwitchIsStoredAndVersionShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "Settings");
        SettingsActivity settings = started(SettingsActivity.class);
        // The version row's summary must read exactly "1.0".
        assertEquals("1.0", settings.getPreferenceScreen().findPreference("pref_app_ver").getSummary().toString());
        // Vibration starts enabled before any tap.
        assertTrue(new CommonAlarmPreferences(app).isVibroEnabled());

        // One tap on the switch row flips it and stores it as off.
        tap(settings, "pref_dev_vibro_enabled");
        assertFalse(new CommonAlarmPreferences(app).isVibroEnabled());
    }

    private ModesSettingsActivity openModesSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The modes settings are reached through the new-alarm flow, not from the main menu.
        click(main, "New alarm");
        main.findViewById(R.id.btn_mode).performClick();
        // The mode chooser appears later, so the test waits for its soft button before clicking
        // Settings inside it.
        idleUntil(() -> main.findViewById(R.id.btn_mode_soft) != null);
        click(main, "Settings");
        return started(ModesSettingsActivity.class);
    }

    @Test
    public void perModeSettingIsReadForThatModeOnly() {
        ModesSettingsActivity settings = openModesSettings();
        tap(settings, "pref_we_complexity1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks position 2 in the complexity list, which the next assertion shows is stored as the
        // string "2".
        dialog.getListView().performItemClick(null, 2, 2);
        idle();

        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_we_complexity1", null));
        // The stored string reads back as 2 only for the extreme mode, whose key ends in 1; the
        // custom mode still reports its default of 0.
        assertEquals(2, new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_EXTREME).getDisablersComplexity());
        assertEquals(0, new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_CUSTOM).getDisablersComplexity());

        tap(settings, "pref_swu_enabled3");
        // Tapping the row with suffix 3 turns hard wake-up off for the custom mode only, while the
        // calm mode stays on.
        assertFalse(new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_CUSTOM).isHardWakeUpEnabled());
        assertTrue(new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_CALM).isHardWakeUpEnabled());
    }

    /** Opens the calm mode's sound level dialog, moves its bar to progress and answers OK. */
    private static void storeLevel(PreferenceActivity settings, int progress) {
        tap(settings, "pref_ewu_soundlevel0");
        AlertDialog volume = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) volume.findViewById(R.id.vol_bar)).setProgress(progress);
        // The level is written only on OK; the bar's progress alone stores nothing.
        volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pickedSoundAndLevelAreStored() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Sets music volume to 4 first, so the check after opening the screen can tell whether the
        // screen changed it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        ModesSettingsActivity settings = openModesSettings();
        // Opening the screen leaves the device's music volume alone.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(settings, "pref_ewu_sound0");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom button in the sound dialog is what sends the pick request checked below.
        dialog.findViewById(R.id.btn_custom).performClick();
        // The system's media picker answers the request the preference made.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Delivers the content URI as the picker's answer to the settings activity, which passes
        // it to the requesting preference.
        shadowOf(settings).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/7")));
        // The picked sound is stored only once the dialog's OK is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("content://media/external/audio/media/7",
                new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_CALM).getEasyWakeSound());
        // The info mode still returns an empty string, so the pick wrote only the calm mode's key.
        assertEquals("", new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_INFO).getEasyWakeSound());

        storeLevel(settings, 5);
        // Progress 5 is stored as level 5 unchanged.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_ewu_soundlevel0", 0));
        assertEquals(5, new AlarmPreferences(app, AlarmPreferences.ALARM_MODE_CALM).getEasyWakeUpSoundLevel());

        // The lowest level (progress 0 stores 10 % of 15, truncated to 1) is kept when the dialog opens again.
        storeLevel(settings, 0);
        tap(settings, "pref_ewu_soundlevel0");
        // Reading with a default of 0 means a missing key fails this check just as an overwritten
        // one would.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_ewu_soundlevel0", 0));
    }
}
