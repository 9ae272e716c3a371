// Stand-in for Google Play services analytics (no Google server is reached from here): trackers
// write each hit to the Android log instead of sending it.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final Context context;
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** A tracker whose id is the ga_trackingId string of the given XML resource. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                    break;
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return newTracker(trackingId);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Unlike the real library, which can send a screen hit for each started activity, this stub
     * only writes a log line, and only when the logger is set to VERBOSE.
     */
    public void reportActivityStart(Activity activity) {
        if (logger.getLogLevel() == Logger.LogLevel.VERBOSE) {
            Log.v(TAG, "activity start " + activity.getClass().getName());
        }
    }

    public void reportActivityStop(Activity activity) {
        if (logger.getLogLevel() == Logger.LogLevel.VERBOSE) {
            Log.v(TAG, "activity stop " + activity.getClass().getName());
        }
    }
}
