package com.alvelix.testtimechooser;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvelix.testtimechooser.core.AlarmControlService;
import com.alvelix.testtimechooser.model.AlarmContract;
import com.alvelix.testtimechooser.model.AlarmPreferences;
import com.alvelix.testtimechooser.view.alarm.AlarmActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do in the user's or the system's place, through the app's own provider. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (loaders and AsyncTasks use other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Animations and delayed posts run as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // An action bar item that shows only its icon carries its title as content description.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the visible view (an action bar item, a button) that shows this text. */
    public static void click(android.app.Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        idleUntil(() -> findText(decor, text) != null);
        assertTrue(findText(decor, text).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps opener, then choice on the chooser it opens, and waits for the opener's screen again. */
    public static void choose(android.app.Activity activity, int opener, int choice) {
        activity.findViewById(opener).performClick();
        idleUntil(() -> activity.findViewById(choice) != null);
        activity.findViewById(choice).performClick();
        idleUntil(() -> activity.findViewById(opener) != null);
    }

    public static long timeAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    public static long insertAlarm(Context context, long time, String mask, int enabled, int prefId, int turnoffId) {
        ContentValues values = new ContentValues();
        values.put("description", "");
        values.put("time", time);
        values.put("dayOfWeek", mask);
        values.put("alarmTimeSet", 1);
        values.put("enabled", enabled);
        values.put("prefId", prefId);
        values.put("turnoffId", turnoffId);
        values.put("isringing", 0);
        Uri uri = context.getContentResolver().insert(AlarmContract.Alarms.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Writes one column of the alarm row through the app's provider. */
    public static void update(Context context, long id, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        context.getContentResolver().update(AlarmContract.Alarms.CONTENT_URI, values, "_id=?",
                new String[]{String.valueOf(id)});
    }

    /** The alarm row, or null when it is gone. */
    public static ContentValues row(Context context, long id) {
        Cursor cur = context.getContentResolver().query(AlarmContract.Alarms.CONTENT_URI, null, "_id=?",
                new String[]{String.valueOf(id)}, null);
        ContentValues values = null;
        if (cur.moveToFirst()) {
            values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cur, values);
        }
        cur.close();
        return values;
    }

    public static int count(Context context) {
        Cursor cur = context.getContentResolver().query(AlarmContract.Alarms.CONTENT_URI, null, null, null, null);
        int n = cur.getCount();
        cur.close();
        return n;
    }

    /** The ringing screen as AlarmMessagesHandler opens it for a ringing alarm of these modes. */
    public static AlarmActivity ringingAlarmScreen(int prefId, int turnoffId) {
        Context context = RuntimeEnvironment.getApplication();
        long id = insertAlarm(context, timeAt(7, 0), "0000000", 1, prefId, turnoffId);
        update(context, id, "isringing", 1);
        AlarmPreferences.setAlarmMode(prefId);
        AlarmActivity.snoozes_left = 3;
        Intent intent = new Intent(context, AlarmActivity.class).putExtra("_id", (int) id).putExtra("prefId", prefId);
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    /** The message AlarmActivity last sent AlarmControlService, or -1 for none. */
    public static int lastServiceMessage() {
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        return sent == null ? -1 : sent.getIntExtra(AlarmControlService.EXTRA_MSG, -1);
    }

    /** Ends the sound threads a test left, before the next test's media stack is set up. */
    public static void quitSoundThreads() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("Sound handler thread")) {
                ((HandlerThread) thread).quit();
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
