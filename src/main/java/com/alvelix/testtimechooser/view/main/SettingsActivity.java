/*
 * Loads the preference screen from XML and shows the installed app's version name as the summary
 * of the version preference.
 */
package com.alvelix.testtimechooser.view.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;

import com.alvelix.testtimechooser.R;
import com.alvelix.testtimechooser.model.CommonAlarmPreferences;

public class SettingsActivity extends CommonSettingsActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        EditTextPreference mEditPrefs = (EditTextPreference) getPreferenceScreen().findPreference(CommonAlarmPreferences.PREF_APP_VERSION);
        // If the package lookup fails, the stack trace is printed and the summary keeps its value
        // from XML.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            mEditPrefs.setSummary(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


}
