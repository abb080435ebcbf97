package com.zennotec.hdvideodownloader.Activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zennotec.hdvideodownloader.R;

/**
 * Edits the default shared preferences the screens read: downloadFolder, home and javascript.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key in this XML is saved under that name in the default shared preferences, where
        // the other screens read it.
        addPreferencesFromResource(R.xml.preferences);
    }
}
