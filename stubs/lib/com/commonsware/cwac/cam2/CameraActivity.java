// Stand-in for CWAC-Cam2's CameraActivity: writes a plain placeholder picture to the output Uri and returns RESULT_OK.
package com.commonsware.cwac.cam2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens no camera; without EXTRA_OUTPUT the result is RESULT_CANCELED.
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int result = RESULT_CANCELED;
        if (output != null) {
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(200, 120, 60));
            try {
                OutputStream out = "file".equals(output.getScheme())
                        ? new FileOutputStream(output.getPath())
                        : getContentResolver().openOutputStream(output);
                try {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                result = RESULT_OK;
            } catch (IOException e) {
                Log.e("CameraActivity", "Could not write the picture", e);
            }
        }
        setResult(result);
        finish();
    }

    public static class IntentBuilder {
        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, CameraActivity.class);
        }

        public IntentBuilder skipConfirm() {
            return this;
        }

        public IntentBuilder to(Uri output) {
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            return this;
        }

        public IntentBuilder debug() {
            return this;
        }

        /**
         * Ignored, so the picture is not added to the MediaStore as CWAC-Cam2 would add it.
         */
        public IntentBuilder updateMediaStore() {
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
