/*
 * Base for the full-screen video hosts: the window's fullscreen flag is set in onCreate, so every
 * subclass starts without a status bar.
 */
package com.sina.sinablog.ui.home.channel;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the full-screen video hosts (landscape and portrait): a window without status bar.
 */
public abstract class VideoBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already on the window before any
        // subclass sets its content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
