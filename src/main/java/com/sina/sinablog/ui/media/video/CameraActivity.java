package com.sina.sinablog.ui.media.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Records a video (ActivityNavigator.buildCameraIntent): hands on to the device's video capture
 * and returns its result, the recorded video's uri, to the caller.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (capture.resolveActivity(getPackageManager()) == null) {
                finish();
                return;
            }
            startActivityForResult(capture, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
