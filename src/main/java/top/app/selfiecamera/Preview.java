/*
 * Shows a selfie after capture, or a previously saved photo, and lets the user rotate, delete or
 * share it. With a "file_cap" extra, onCreate decodes the capture and starts ImageProcessTask.
 * That task rotates it for device orientation and camera, optionally crops a centre square,
 * mirrors front-camera shots and copies the pixels through a temp file; showResult then applies
 * the capture filter on the UI thread. Share writes currentBitmap to <fileId>.jpg and opens
 * Photoshare with request code 3, whose result returns to MainActivity. Delete and back remove the
 * related files from disk and from the MediaStore, sharing fileId, actionTaken and mLastClickTime.
 */
package top.app.selfiecamera;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.UUID;

import unnamed.AdEventListener;
import unnamed.AdRequestData;
import unnamed.BitmapLoader;
import unnamed.FullScreenAd;
import unnamed.MediaScanHelper;

public class Preview extends AppCompatActivity {

    Bitmap placeholderBitmap = null;
    /**
     * Capture decoded in onCreate, scaled against the screen width; it is the input that
     * rotateAndCrop reads.
     */
    Bitmap originalBitmap = null;
    ImageView captureView;
    int rotated = 0;
    /**
     * Chosen once per activity instance, so the JPEG written by share and the file removed by
     * delete and back are the same <fileId>.jpg in the "selfie camera" folder.
     */
    String fileId = UUID.randomUUID().toString();
    ImageButton shareButton, deleteButton, rotateButton;
    String capturePath = null;
    /**
     * Bitmap on screen: rotate replaces it, share saves it. On the capture path it stays null
     * until ImageProcessTask reaches showResult.
     */
    Bitmap currentBitmap;
    DisplayMetrics displayMetrics;
    String fileName = null;
    Intent intent;
    Bitmap croppedBitmap = null;
    /**
     * Taken from the "flag" extra: 1 crops a centre square, 0 keeps the full frame; rotateAndCrop
     * handles only these two values.
     */
    int cropMode = 0;
    Bitmap flippedBitmap = null;
    /**
     * A value of 1 is treated as the front camera. It then rotates 270 instead of 90 in the
     * upright band and is mirrored horizontally.
     */
    int cameraId = 0;
    String savedPath = null;
    private AdView adView;
    /**
     * Shared by the delete and share buttons, so a tap on either starts the debounce window for
     * both.
     */
    private long mLastClickTime = 0;

    Bitmap processedBitmap = null;
    Bitmap rotatedBitmap = null;
    /**
     * Device orientation in degrees, read from the "rotation" extra; rotateAndCrop maps it to one
     * of four rotation angles.
     */
    int rotation = 0;
    /**
     * Set by share or delete. While it stays false, leaving with back also deletes the raw capture
     * named by MainActivity.lastPhotoName.
     */
    public boolean actionTaken = false;
    FullScreenAd interstitial;
    int sdkVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        displayMetrics = new DisplayMetrics();

        //banner ad
        adView = this.findViewById(R.id.adView);
        AdRequestData adRequest = new AdRequestData.Builder()

                .build();

        adView.loadAd(adRequest);

        //interstitial ad
        loadInterstitial();

        BitmapLoader imageLoader = new BitmapLoader(getApplicationContext());

        Display display = (getWindowManager()).getDefaultDisplay();
        display.getMetrics(displayMetrics);
        captureView = findViewById(R.id.cap_image);
        shareButton = findViewById(R.id.share_button);
        deleteButton = findViewById(R.id.delete_button);
        rotateButton = findViewById(R.id.rotate_button);

        intent = getIntent();

        // Each extra is only copied when present and non-default, so an absent extra leaves the
        // field initializer's value.
        if (intent.getIntExtra("flag", 0) != 0) {
            cropMode = intent.getIntExtra("flag", 0);
        }

        if (intent.getIntExtra("rotation", 0) != 0) {
            rotation = intent.getIntExtra("rotation", 0);
        }
        if (intent.getIntExtra("cameraId", 0) != 0) {
            cameraId = intent.getIntExtra("cameraId", 0);
        }

        // "filname" names a photo already in the "selfie camera" folder; "file_cap" is the path of
        // a fresh capture. The branch below depends on which one is set.
        if (intent.getStringExtra("filname") != null) {
            fileName = intent.getStringExtra("filname");
        }
        if (intent.getStringExtra("file_cap") != null) {
            capturePath = intent.getStringExtra("file_cap");
        }


        if (capturePath != null) {
            originalBitmap = imageLoader.loadScaled(capturePath, displayMetrics.widthPixels);
            new ImageProcessTask().execute();
        } else {
            // savedPath is built only on this branch and stays null when a capture path was given.
            savedPath = Environment.getExternalStorageDirectory() + File.separator + "selfie camera" + File.separator + fileName;
            currentBitmap = imageLoader.loadScaled(savedPath, displayMetrics.widthPixels);
            captureView.setImageBitmap(currentBitmap);
        }

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the current image a further 90 degrees clockwise, so four taps
                // restore the starting orientation.
                rotated = 1;
                currentBitmap = rotateBitmap(currentBitmap, 90);
                captureView.setImageBitmap(currentBitmap);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the debounce test, so a second tap within one
                // second of the last share or delete tap returns with the button still disabled.
                deleteButton.setEnabled(false);
                actionTaken = true;
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // For a fresh capture, both the raw capture and any <fileId>.jpg written by an
                // earlier share are removed.
                if (capturePath != null) {
                    File delFile = new File(capturePath);
                    deleteFile(delFile);
                    File delFinalFile = new File(Environment.getExternalStorageDirectory() + File.separator + "selfie camera" + File.separator + fileId + ".jpg");
                    deleteFile(delFinalFile);
                }
                if (fileName != null) {
                    File delFile = new File(savedPath);
                    deleteFile(delFile);
                }
                Intent intent = new Intent(Preview.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionTaken = true;
                // The source files are deleted first, so after sharing only <fileId>.jpg is left
                // on disk.
                if (capturePath != null) {
                    File delFile = new File(capturePath);
                    deleteFile(delFile);
                }
                if (fileName != null) {
                    File delFile = new File(savedPath);
                    deleteFile(delFile);
                }
                // Saving happens before the 2-second debounce. For taps at 10.0 s and 11.5 s, the
                // second tap overwrites the same <fileId>.jpg but returns before opening the share
                // screen again.
                saveBitmap(currentBitmap);
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                shareFile();
            }

            private void shareFile() {
                Intent shareIntent;
                Uri uri = null;

                // If the saved file is missing, nothing is shared and a message says so.
                File fileWithinMyDir = new File(Environment.getExternalStorageDirectory() + File.separator + "selfie camera" + File.separator + fileId + ".jpg");

                if (!fileWithinMyDir.exists()) {
                    Toast.makeText(Preview.this, "Image could not be saved.", Toast.LENGTH_SHORT).show();
                    return;
                }
                uri = Uri.fromFile(fileWithinMyDir);

                // Request code 3 is what onActivityResult matches to send the user back to
                // MainActivity when Photoshare finishes.
                shareIntent = new Intent(Preview.this, Photoshare.class);
                shareIntent.putExtra("NativeAdId", "");
                shareIntent.setData(uri);
                startActivityForResult(shareIntent, 3);
                System.gc();

            }
        });
    }


    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    /**
     * Any result for request 3, including a cancel, leads to MainActivity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 3:
                returnToMain();
                break;
        }
    }

    /**
     * A fresh ad object is built and loaded on each call; onClosed calls this again so a later
     * back press has its own ad.
     */
    private void loadInterstitial() {
        interstitial = new FullScreenAd(this);
        interstitial.setUnitId(getString(R.string.inst_placement));
        AdRequestData adRequest = new AdRequestData.Builder()

                .build();
        interstitial.load(adRequest);

    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, cleanup and navigation wait until it is closed; otherwise the same
        // cleanup runs at once in the else branch.
        if (interstitial.isLoaded()) {

            interstitial.setListener(new AdEventListener() {
                @Override
                public void onClosed() {
                    super.onClosed();


                    loadInterstitial();

                    // Without a share or delete, the raw capture named by MainActivity.lastPhotoName
                    // is removed as well.
                    if (!actionTaken) {
                        File theFile = new File(Environment.getExternalStorageDirectory() + File.separator + "selfie camera" + File.separator + MainActivity.lastPhotoName + ".jpg");
                        deleteFile(theFile);
                    }
                    if (capturePath != null) {
                        File delFinalFile = new File(Environment.getExternalStorageDirectory() + File.separator + "selfie camera" + File.separator + fileId + ".jpg");
                        deleteFile(delFinalFile);
                    }
                    if (fileName != null) {
                        File delFile = new File(savedPath);
                        deleteFile(delFile);
                    }
                    startActivity(new Intent(Preview.this, MainActivity.class));
                    finish();


                }
            });
            interstitial.show();
        } else {
            // Same cleanup as the ad-closed path, run directly because no ad is loaded.
            if (!actionTaken) {
                File theFile = new File(Environment.getExternalStorageDirectory() + File.separator + "selfie camera" + File.separator + MainActivity.lastPhotoName + ".jpg");
                deleteFile(theFile);
            }
            if (capturePath != null) {
                File delFinalFile = new File(Environment.getExternalStorageDirectory() + File.separator + "selfie camera" + File.separator + fileId + ".jpg");
                deleteFile(delFinalFile);
            }
            if (fileName != null) {
                File delFile = new File(savedPath);
                deleteFile(delFile);
            }
            super.onBackPressed();
            startActivity(new Intent(Preview.this, MainActivity.class));
            finish();
        }
    }

    public void returnToMain() {
        Intent intent = new Intent(Preview.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Recursive for directories: each child is deleted depth first and its MediaStore row removed,
     * then the entry itself. A scan of the path is then requested so the media index sees it gone.
     * An empty directory skips the loop. sdkVersion is set here because deleteFromMediaStore reads
     * it.
     */
    void deleteFile(File file) {

        sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (file.isDirectory()) {
            File[] files = file.listFiles();

            int size = files.length;
            for (int i = 0; i < size; i++) {
                File f = files[i];
                deleteFile(f);
                deleteFromMediaStore(f.getPath());

            }

        }

        file.delete();
        deleteFromMediaStore(file.getPath());

        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getPath().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });

    }

    /**
     * Looks up the first external image row whose DATA column equals the path and deletes it by
     * id. If no row matches, it deletes the file directly and calls MediaScanHelper with the
     * sdkVersion recorded by deleteFile.
     */
    private void deleteFromMediaStore(String filepath) {
        final String _ID = MediaStore.MediaColumns._ID;
        final String DATA = MediaStore.MediaColumns.DATA;
        String[] projection = {_ID};
        String[] selectionArgs = {filepath};
        String selection = DATA + " = ?";

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();

        Cursor c = contentResolver.query(uri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(_ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            File file = new File(filepath);
            file.delete();
            new MediaScanHelper().scan(getApplicationContext(), filepath, sdkVersion);
        }
        c.close();
    }

    /**
     * Returns a new bitmap with filtering on. For 90 or 270 degrees the sides swap, e.g. 1080x1920
     * becomes 1920x1080.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Writes a quality-100 JPEG to <external>/selfie camera/<fileId>.jpg, overwriting earlier
     * saves. Errors are printed or swallowed, and shareFile's existence check is the only later
     * signal. A null bitmap throws at getWidth inside the inner try; the exception is swallowed
     * after the file was created, so an empty file remains.
     */
    private void saveBitmap(Bitmap bitmap) {
        FileOutputStream fout = null;
        File parentDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "selfie camera" + File.separator);
        parentDirectory.mkdirs();
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 5;
        try {
            fout = new FileOutputStream(new File(parentDirectory + File.separator + fileId + ".jpg"));
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return;
        }

        try {
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            try {
                Log.i("save bitmap.......", "is....: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                bos.flush();
            } catch (NullPointerException e) {

            } finally {
                bos.close();
            }

            // Registers the new JPEG with the media index so it can be seen outside the app.
            MediaScannerConnection.scanFile(Preview.this,
                    new String[]{parentDirectory + File.separator + fileId + ".jpg"}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });


        } catch (FileNotFoundException e) {


        } catch (IOException e) {


        }
    }

    /**
     * Copies the pixels out through a memory-mapped temp file of rowBytes * height bytes, recycles
     * the source, then fills a new bitmap of the same size and config. A 1080x1080 ARGB_8888
     * bitmap has 4320 row bytes, so 4,665,600 bytes are mapped. The input must not be used
     * afterwards. If the temp file cannot be opened, the input is returned as is.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap bmpNew = bitmap;
        FileChannel channel;
        File file;
        try {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap.Config type = bitmap.getConfig();

            channel = randomAccessFile.getChannel();
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * height);
            bitmap.copyPixelsToBuffer(map); //recycle Bitmap
            bitmap.recycle();
            System.gc();
            bmpNew = Bitmap.createBitmap(width, height, type);
            map.position(0);
            bmpNew.copyPixelsFromBuffer(map); //close channel and delete TEMP file
            channel.close();
            randomAccessFile.close();
            file.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpNew;
    }

    public enum FlipMode {no_flip, HORIZONTAL};

    /**
     * HORIZONTAL mirrors with an x scale of -1. no_flip returns the same object without copying,
     * so later recycling of the result also recycles the source.
     */
    public Bitmap flipBitmap(Bitmap source, FlipMode mode) {
        Matrix matrix = new Matrix();
        if (mode != FlipMode.no_flip) {
            if (mode == FlipMode.HORIZONTAL)
                matrix.preScale(-1.0f, 1.0f);

            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        return source;
    }


    /**
     * rotateAndCrop runs off the UI thread and writes rotatedBitmap, croppedBitmap, flippedBitmap
     * and processedBitmap. The result reaches showResult on the UI thread.
     */
    class ImageProcessTask extends AsyncTask<Void, Void, Bitmap> {

        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(Void... params) {
            rotateAndCrop(params);
            return processedBitmap;
        }

        protected Bitmap rotateAndCrop(Void... voids) {

            // Bands are as follows. Above 315 or up to 45 (negatives included) rotates 90, or 270
            // for cameraId 1. Above 45 up to 135 rotates 180; above 135 up to 225 rotates 270;
            // above 225 up to 315 rotates 0. For example, rotation 100 rotates 180 for either
            // camera.
            if (rotation <= 45 || rotation > 315) {

                if (cameraId == 1) {
                    rotatedBitmap = rotateBitmap(originalBitmap, 270);
                } else {
                    rotatedBitmap = rotateBitmap(originalBitmap, 90);
                }
            } else if (rotation > 45 && rotation <= 135) {
                rotatedBitmap = rotateBitmap(originalBitmap, 180);
            } else if (rotation > 135 && rotation <= 225) {
                rotatedBitmap = rotateBitmap(originalBitmap, 270);
            } else if (rotation > 225 && rotation <= 315) {
                rotatedBitmap = rotateBitmap(originalBitmap, 0);
            }


            // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is not rescaled for screen density
            // when drawn.
            rotatedBitmap.setDensity(0);

            // Crops a centred square with the shorter side. For 1920x1080, x starts at
            // (1920-1080)/2 = 420 and the width is 1920-840 = 1080; the height stays 1080.
            if (cropMode == 1) {
                if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight()) {
                    croppedBitmap = Bitmap.createBitmap(rotatedBitmap, (rotatedBitmap.getWidth() - rotatedBitmap.getHeight()) / 2, 0, (rotatedBitmap.getWidth() - (rotatedBitmap.getWidth() - rotatedBitmap.getHeight())), rotatedBitmap.getHeight());
                } else {
                    croppedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, (rotatedBitmap.getHeight() - rotatedBitmap.getWidth()) / 2, rotatedBitmap.getWidth(), (rotatedBitmap.getHeight() - (rotatedBitmap.getHeight() - rotatedBitmap.getWidth())));
                }
            } else if (cropMode == 0) {
                croppedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
            }

            // Front-camera shots are mirrored; otherwise flipBitmap hands back croppedBitmap
            // itself.
            if (cameraId == 1) {
                flippedBitmap = flipBitmap(croppedBitmap, FlipMode.HORIZONTAL);
            } else {
                flippedBitmap = flipBitmap(croppedBitmap, FlipMode.no_flip);
            }

            // copyBitmap recycles flippedBitmap, and through it croppedBitmap when no flip was
            // made.
            processedBitmap = copyBitmap(flippedBitmap);
            return processedBitmap;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen is blocked until showResult dismisses
            // it.
            progressDialog = new ProgressDialog(Preview.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showResult(bitmap);
        }

        /**
         * Runs on the UI thread. The filter in use at capture, MainActivity.lastFilter, is applied
         * before display.
         */
        protected void showResult(Bitmap bitmap) {
            String fName = System.currentTimeMillis() + ".jpg";

            final GPUImage filterProcess = new GPUImage(Preview.this);

            filterProcess.setImage(bitmap);
            filterProcess.setFilter(MainActivity.lastFilter);
            currentBitmap = filterProcess.getBitmapWithFilterApplied();
            captureView.setImageBitmap(currentBitmap);
            // The dialog is closed only after the filtered image is on screen, so currentBitmap is
            // set before the buttons can be used.
            progressDialog.dismiss();
        }
    }
}
