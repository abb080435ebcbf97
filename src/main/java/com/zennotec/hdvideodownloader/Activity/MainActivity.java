package com.zennotec.hdvideodownloader.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zennotec.hdvideodownloader.Fragment.HomeFragment;
import com.zennotec.hdvideodownloader.R;

/**
 * Hosts the home screen in fl_download_stores; the other screens replace it there.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // From another screen Back returns home; on the home screen it opens the exit screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // The exit screen's cancel button starts the app again from the launcher, so this
            // activity can close now.
            startActivity(new Intent(this, BackActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Only on a fresh start. After recreation the fragment manager restores the shown screen
        // and its back stack itself, and replacing it here would drop both.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_download_stores, new HomeFragment())
                    .commit();
        }
    }
}
