/*
 * Launcher step that only forwards to MainActivity and finishes itself, so Back from the home
 * screen never lands here again.
 */
package com.zennotec.hdvideodownloader.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: opens the home screen and closes.
 */
public class SplashActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
