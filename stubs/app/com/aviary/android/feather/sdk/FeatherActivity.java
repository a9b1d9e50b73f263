// Stand-in for the photo-editor SDK's editor screen (not served): it makes no edit. It writes the
// input picture to the "output" file as JPEG at "output-quality" and answers RESULT_OK with that
// file's URI and "bitmap-changed" false; a picture it can't read answers RESULT_CANCELED.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra("output");
        setResult(RESULT_CANCELED);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData());
             OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture != null && picture.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("output-quality", 90), out)) {
                setResult(RESULT_OK, new Intent().setData(output).putExtra("bitmap-changed", false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
