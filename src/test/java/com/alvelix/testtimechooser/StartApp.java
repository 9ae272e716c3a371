/*
 * Builds MainActivity under Robolectric and waits briefly for its alarm list to fill. It then
 * prints the action bar title, every other visible text or content description in the window, and
 * the visible texts of each list row. The list is left out of the window walk, so its rows appear
 * only once, under "Alarms".
 */
package com.alvelix.testtimechooser;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvelix.testtimechooser.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: Robolectric (the Android host here) creates AlarmApplication and the
 * launcher activity from the manifest, and this prints what the main screen shows.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The alarm list loads on a background thread: let it deliver.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // At most 50 rounds of running queued main-looper work and sleeping 20 ms, about one
        // second. The loop stops as soon as the adapter exists and has rows; an empty table uses
        // up all the rounds.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Action bar:");
        printTexts(activity.getWindow().getDecorView(), list, "  ");
        System.out.println("Alarms: " + list.getAdapter().getCount());
        // Only the list's child views are walked, so the rows printed are the ones laid out, which
        // can be fewer than the adapter count.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(list.getChildAt(i), row);
            System.out.println("  " + row.toString().trim());
        }
    }

    private static void printTexts(View view, View skip, String indent) {
        // The comparison is by identity: the list and everything under it are left out, as is any
        // view that is not itself visible, along with its children.
        if (view == skip || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to its content description, which is how
        // icon-only action bar items get printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), skip, indent);
            }
        }
    }

    private static void collect(View view, StringBuilder out) {
        // Here visibility is checked only on the TextView itself. Each text is followed by two
        // spaces, which the caller trims from the end of the row.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append("  ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
