/*
 * Lets the user pick a photo, edit it in the Aviary editor, save the edited result as a JPEG and
 * share it, alongside a swipeable slideshow and a set of promoted apps loaded from a server. The
 * image path runs onCreate, then pickImage (request 99), then launchEditor (request 100), then
 * LoadImageTask, then saveBitmap, which sets savedImageUri and shareImageUri for the share buttons
 * and for onDestroy. Promoted-app data runs FetchAppListTask, then populateApps, then
 * DownloadIconsTask, filling the static lists that maddClick and showMoreApp read. Unless
 * saveImage has set imageSaved, onDestroy removes the written JPEG from the media store and from
 * disk.
 */
package top.app.selfiecamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aviary.android.feather.common.utils.SDKUtils;
import com.aviary.android.feather.headless.utils.MegaPixels;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageInfo;
import com.aviary.android.feather.sdk.FeatherActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import safe.data.app.getData;

import unnamed.AppStoreHelper;
import unnamed.MoreAppsAdapter;
import unnamed.ServiceHandler;

public class ActivityGallery extends Activity {
    protected static final String TAG = Photoshare.class.getSimpleName();
    /**
     * Set in onCreate before FetchAppListTask is started, because fetchAppList and rate read it.
     * It is null until the first onCreate runs.
     */
    public static Context appContext;
    /**
     * appNames, iconUrls and packageNames are parallel lists: index i of each describes the same
     * app. populateApps replaces all three and fills them in the same loop, so their sizes always
     * match.
     */
    public static ArrayList<String> appNames = new ArrayList<String>();
    public static ArrayList<String> iconUrls = new ArrayList<String>();
    public static ArrayList<String> packageNames = new ArrayList<String>();
    /**
     * Delay of 3000 ms for the runnable that onCreate posts when the native check returns "not
     * same".
     */
    private static int splashDelayMs = 3 * 1000;
    /**
     * Sized from iconUrls when the class loads, while that list is still empty, so it starts with
     * length 0. showMoreApp therefore refuses to open until loadIcons replaces it. The field is
     * volatile because loadIcons assigns it on a worker thread and UI code reads it.
     */
    public static volatile Bitmap[] iconBitmaps = new Bitmap[iconUrls.size()];
    int nextChildBeforeSlide;
    int prevChildBeforeSlide;
    /**
     * Written by fetchAppList on the worker thread and read by populateApps on the main thread. A
     * null value means the request returned no data.
     */
    String serverResponse;
    getData dataClient;
    /**
     * Result of the native call in onCreate. It decides whether the app list is requested, and it
     * is also the first argument of makeServiceCall.
     */
    String nativeResult;
    DisplayMetrics displayMetrics;
    /**
     * Decode bounds for LoadImageTask, two thirds of the screen size. For example, a 1080 x 1920
     * screen gives 720 x 1280.
     */
    int maxImageWidth;
    int maxImageHeight;
    /**
     * Output file path handed to the editor. launchEditor sets it. A successful edit scans it, and
     * a cancelled edit deletes it and resets it to null.
     */
    String outputPath;
    Context context;
    CircleImageView addImage1, addImage2, addImage3, addImage4, addImage5, addImage6;
    TextView addText1, addText2, addText3, addText4, addText5, addText6;
    ImageView shareButton, saveButton, instagramButton, facebookButton;
    Bitmap previewBitmap = null;
    Uri inputUri = null;
    /**
     * Content Uri that MediaStore.insertImage returns in saveBitmap. The API 23+ share paths send
     * it. It is null until a save succeeds.
     */
    public Uri shareImageUri = null;
    public String appName= null;
    private int sdkVersion;
    String packageName = null;
    /**
     * Set only by saveImage. onDestroy reads it to decide whether the written JPEG is kept.
     */
    public Boolean imageSaved = false;
    /**
     * File Uri of the JPEG written by saveBitmap, or null when no file exists. saveImage,
     * onDestroy, shareToFacebook and the pre-API-23 share paths use it.
     */
    public Uri savedImageUri = null;
    private ViewFlipper imageFlipper = null;
    private GestureDetector gestureDetector = null;
    /**
     * Created while the activity is constructed on the main thread, so posted tasks run there and
     * may touch the flipper.
     */
    Handler handler = new Handler();
    private Runnable slideshowTask = new Runnable() {
        @Override
        public void run() {
            nextChildBeforeSlide = imageFlipper.getDisplayedChild();
            // Uses the same slide-left animation pair as a leftward fling, so the automatic
            // advance looks like a swipe.
            imageFlipper.setInAnimation(slideInNext());
            imageFlipper.setOutAnimation(slideOutNext());
            imageFlipper.showNext();
            // Reposts itself every 5000 ms, so once posted it keeps advancing the flipper until
            // onDestroy removes it from handler.
            handler.postDelayed(this, 5000);
        }
    };
    public boolean slideshowEnabled = true;
    int transitionMs = 400;
    /**
     * Opened from a tap on one of the promoted-app slots. It shows that app's store page.
     */
    public void maddClick(View v) {
        int id= v.getId();
        // Maps the six ad image views to list indexes 0 to 5. Any other id falls back to index 0.
        // A slot whose app is not in packageNames yet opens nothing.
        int number = 0;
      if(id == R.id.Image7)
          number=0;
        else if(id == R.id.Image8){
              number=1;}
        else if(id == R.id.Image9)
                  number=2;
        else if(id == R.id.Image10)
                     number=3;
        else if(id == R.id.Image11)
                      number=4;
        else if(id == R.id.Image12){

                       number=5;}
        if (number >= packageNames.size())
            return;

        // The market scheme needs an installed store app. Without one, startActivity throws
        // ActivityNotFoundException, and the web address of the same page is opened instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(number).toString())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNames.get(number).toString())));
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare_activity);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division by 1.5 truncates, so a 1080 px wide screen gives 720 and a 1920 px tall
        // screen gives 1280.
        maxImageWidth = (int) (displayMetrics.widthPixels / 1.5);
        maxImageHeight = (int) (displayMetrics.heightPixels / 1.5);
        sdkVersion = Build.VERSION.SDK_INT;
        // Below API 23 the storage permission is granted at install time, so the picker opens at
        // once. Otherwise it opens now if the permission is already held, or later from
        // onRequestPermissionsResult once request 110 is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pickImage();
        }
        else {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                pickImage();
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        110);
            }
        }

        // The picker result that leads to launchEditor arrives only after onCreate returns, so
        // picturesDir is always set before launchEditor reads it.
        picturesDir = resolvePicturesDir();
        // Reads the editor API key off the main thread. handleApiKey then reports a missing or
        // placeholder key.
        new FetchApiKeyTask().execute();
        displayMetrics = new DisplayMetrics();
        // Must be set before FetchAppListTask starts further down, because fetchAppList reads
        // appContext.getPackageName().
        appContext = getApplicationContext();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        imageFlipper = findViewById(R.id.flipper);
        // Fed from dispatchTouchEvent, so horizontal flings anywhere in the window reach
        // SwipeGestureListener.
        gestureDetector = new GestureDetector(new SwipeGestureListener());
        // With no connection, neither the slideshow nor the app-list request starts. The
        // promoted-app slots then stay empty, and showMoreApp shows its connection toast.
        if (isNetworkAvailable()) {
            handler.postDelayed(slideshowTask, 5000);
            try {
                getData data = new getData();
                dataClient = new getData();
                nativeResult = dataClient.invokeMemberFuncFromNative(data);
                // matches requires the whole string to match the pattern, and this pattern has no
                // special characters, so it acts as an equality test. The value "not same" stops
                // the app-list request; any other value lets it run.
                if (nativeResult.toString().matches("not same")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, splashDelayMs);
                } else {
                    // The text and image views that populateApps fills are looked up later in this
                    // method. onPostExecute runs on the main thread only after onCreate has
                    // returned, so those fields are set by then.
                    new FetchAppListTask().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Catches any failure of the native call, including a null result, and shows it as
                // a toast instead of ending onCreate early. The views below are still bound either
                // way.
                Toast.makeText(this, "" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        addImage1 = findViewById(R.id.add1_img);
        addImage2 = findViewById(R.id.add2_img);
        addImage3 = findViewById(R.id.add3_img);
        addImage4 = findViewById(R.id.add4_img);
        addImage5 = findViewById(R.id.add5_img);
        addImage6 = findViewById(R.id.add6_img);
        addText1 = findViewById(R.id.add1_text);
        addText2 = findViewById(R.id.add2_text);
        addText3 = findViewById(R.id.add3_text);
        addText4 = findViewById(R.id.add4_text);
        addText5 = findViewById(R.id.add5_text);
        addText6 = findViewById(R.id.add6_text);
        sdkVersion = Build.VERSION.SDK_INT;
        packageName = getApplicationContext().getPackageName().toString();
        shareButton = findViewById(R.id.sharebtn);
        saveButton = findViewById(R.id.savebtn);
        instagramButton = findViewById(R.id.instagram_btn);
        facebookButton = findViewById(R.id.fb_btn);
        appName = getString(R.string.app_name).toString();
        context = this;
        // Each button only delegates. The share methods read savedImageUri or shareImageUri, which
        // stay null until an edited image has been saved.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToInstagram();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToFacebook();
            }
        });
    }
    private String apiKey;
    private File picturesDir;
    /**
     * Called on the main thread from FetchApiKeyTask. It stores the key and shows a dialog when
     * the key is null or still equals the manifest placeholder text. Any other value passes
     * without a message.
     */
    private void handleApiKey(final String apiKey) {
        Log.i("aviary-launcher", "api-key: " + (apiKey != null ? "set" : "null"));
        this.apiKey = apiKey;
        if (null == apiKey) {
            new AlertDialog.Builder(this).setTitle("API-KEY Missing!").setMessage("API-KEY is missing. Did you forget to add the <meta-data android:name='com.aviary.android.feather.v1.API_KEY' android:value='your-api-key' /> inside the <application /> tag of your AndroidManifest.xml file?").show();
        } else if (apiKey.equals("enter your aviary api key here")) {
            Log.w("aviary-launcher", "You did not set your Aviary API Key in the AndroidManifest!");
            new AlertDialog.Builder(this).setTitle("Set your API key!").setMessage("You did not set your Aviary API key in your AndroidManifest.").setIcon(R.mipmap.ic_launcher).show();
        }
    }
    /**
     * Decoding runs in LoadImageTask, and a successful decode ends in saveBitmap.
     */
    private void loadImageAsync(final Uri imageUri) {
        Log.i("aviary-launcher", "loadAsync: " + imageUri);
        new LoadImageTask().execute(imageUri);
    }
    /**
     * Returns true only when the file existed and File.delete succeeded. A missing file returns
     * false.
     */
    private boolean deleteLocalFile(final String filepath) {
        boolean deleted = false;
        try {
            final File dest = new File(filepath);
            if (dest.exists()) {
                deleted = dest.delete();
            }
        } catch (NullPointerException ex) {
            deleted = false;
        }
        return deleted;
    }
    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }
    /**
     * Writes the bitmap as a JPEG at quality 85 into DCIM/Signatures under external storage. The
     * file is named by the local time to the second, using a 14-digit stamp. The method then adds
     * the file to the media store.
     */
    private void saveBitmap(String folder, int quality, final Bitmap bmp) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String imgName = dateFormat.format(date);
        File createFile = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            createFile = new File(root, "/DCIM/Signatures/" + imgName + ".jpg");
            // Creates the folder on the first save. Without it, FileOutputStream would fail
            // because the parent directory does not exist.
            createFile.getParentFile().mkdirs();
            // Try-with-resources closes the stream even if compress or flush throws. The outer
            // catch then logs the error.
            try (OutputStream fOut = new FileOutputStream(createFile)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
            }
            // insertImage adds a new media-store image from the written file and returns its
            // content Uri as a string. That Uri is what the API 23+ share paths send.
            shareImageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), createFile.getAbsolutePath(), createFile.getName(), createFile.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set from whether the file exists, not from whether the try block finished. A file
        // written before a failing insertImage therefore still counts as saved.
        savedImageUri = createFile.exists() ? Uri.fromFile(createFile) : null;
    }
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99:
                    if (data != null) {
                        final Uri imageUri = data.getData();
                        if (imageUri != null) {
                            launchEditor(imageUri);
                        }
                    }
                    break;
                case 100:
                    // Defaults to true when the editor returns no extras, so only an explicit
                    // false from the editor logs the warning. The flow below continues either way.
                    boolean changed = true;
                    if (data != null) {
                        final Bundle extra = data.getExtras();
                        if (extra != null) {
                            changed = extra.getBoolean("bitmap-changed");
                        }
                    }
                    if (!changed) {
                        Log.w("aviary-launcher", "User did not modify the image, but just clicked on 'Done' button");
                    }
                    // Registers the editor's output file with the media scanner. It then decodes
                    // the Uri the editor returned, and LoadImageTask saves that image again
                    // through saveBitmap.
                    scanMediaFile(outputPath);
                    loadImageAsync(data.getData());
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 99:
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    break;
                case 100:
                    if (outputPath != null) {
                        deleteLocalFile(outputPath);
                        outputPath = null;
                    }
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    break;
            }
        }
    }
    private void scanMediaFile(final String path) {
        Log.i("aviary-launcher", "updateMedia: " + path);
        // No completion listener is passed, so the scan finishes asynchronously after this method
        // returns.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
    }
    /**
     * Each launch names its output file by System.currentTimeMillis, so it gets a fresh file in
     * picturesDir. The result returns to onActivityResult as request 100. The extras ask for JPEG
     * output at quality 90 and a high-resolution limit of MegaPixels.Mp5.
     */
    private void launchEditor(Uri uri) {
        Log.d("aviary-launcher", "uri: " + uri);
        if (isSdCardMounted()) {
            outputPath = new File(picturesDir, System.currentTimeMillis() + ".jpg").getPath();
            Intent newIntent = new Intent(this, FeatherActivity.class);
            newIntent.setData(uri);
            newIntent.putExtra("extra-api-key-secret", "YOUR_API_SECRET");
            newIntent.putExtra("output", Uri.parse("file://" + outputPath));
            newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
            newIntent.putExtra("output-quality", 90);
            newIntent.putExtra("white-label", true);
            newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp5.ordinal());
            newIntent.putExtra("save-on-no-changes", true);
            startActivityForResult(newIntent, 100);
        } else {
            showDialog(1);
        }
    }
    private boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * The chooser result comes back to onActivityResult as request 99. From API 11, LOCAL_ONLY
     * asks pickers to offer only images already on the device.
     */
    private void pickImage() {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        }
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 99);
    }
    private File resolvePicturesDir() {
        File outputDir = null;
        // Before API 8 there is no public Pictures directory, so the external storage root is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            outputDir = Environment.getExternalStorageDirectory();
        } else {
            outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        // A null public directory falls back to the external storage root.
        if (outputDir == null) {
            outputDir = Environment.getExternalStorageDirectory();
        } else {
            Log.d("aviary-launcher", "Pictures folder: " + outputDir.getAbsolutePath());
            outputDir = new File(outputDir, "aviary");
            outputDir = Environment.getExternalStorageDirectory();
        }
        return outputDir;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Below API 23 this always returns true without checking, since permissions were granted at
     * install time.
     */
    private boolean hasPermission(String permission) {
        return !needsRuntimePermissions() || ActivityCompat.checkSelfPermission(this,
                permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * True from API 23 up, the first level with runtime permission prompts.
     */
    public boolean needsRuntimePermissions() {
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;
        else
            return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
        }
    }
    /**
     * Decodes the edited image on a worker thread behind a cancelable progress dialog. Cancelling
     * the dialog cancels the task.
     */
    class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> implements DialogInterface.OnCancelListener {
        private Uri sourceUri;
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivityGallery.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading image...");
            progressDialog.setOnCancelListener(this);
            progressDialog.show();
        }
        @Override
        protected Bitmap doInBackground(Uri... uris) {
            sourceUri = uris[0];
            // DecodeUtils bounds the bitmap by maxImageWidth and maxImageHeight. The ImageInfo
            // passed in is not read afterwards.
            return DecodeUtils.decode(ActivityGallery.this, sourceUri, maxImageWidth, maxImageHeight, new ImageInfo());
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            onImageDecoded(result);
        }
        /**
         * Runs on the main thread through onPostExecute. The window check skips dismissing a
         * dialog that has no window.
         */
        protected void onImageDecoded(Bitmap result) {
            super.onPostExecute(result);
            if (progressDialog.getWindow() != null) {
                progressDialog.dismiss();
            }
            // A null result, from a failed decode, saves nothing, so savedImageUri and
            // shareImageUri keep their earlier values.
            if (result != null) {
                saveBitmap("selfie camera", 100, result);
            }
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.i("aviary-launcher", "onProgressCancel");
            cancel(true);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("aviary-launcher", "onCancelled");
        }
    }
    /**
     * Reads the editor API key from the base context on a worker thread, then hands it to
     * handleApiKey on the main thread.
     */
    class FetchApiKeyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return fetchApiKey(params);
        }
        @Override
        protected void onPostExecute(String result) {
            onApiKeyReady(result);
        }
        protected String fetchApiKey(Void... params) {
            return SDKUtils.getApiKey(ActivityGallery.this.getBaseContext());
        }
        protected void onApiKeyReady(String result) {
            super.onPostExecute(result);
            handleApiKey(result);
        }
    }
    /**
     * RELATIVE_TO_PARENT values are fractions of the parent's width. This animation starts one
     * full width to the right and ends at 0, so the next child slides in from the right. All four
     * slide animations last 500 ms with an accelerating interpolator, well inside the 5000 ms
     * slideshow period.
     */
    private Animation slideInNext() {
        TranslateAnimation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }
    /**
     * Moves the current child from 0 to one width left, paired with slideInNext.
     */
    private Animation slideOutNext() {
        TranslateAnimation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(500);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }
    /**
     * Mirror of slideInNext: it starts one width to the left, for a rightward fling.
     */
    private Animation slideInPrev() {
        TranslateAnimation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }
    /**
     * Moves the current child one width right, paired with slideInPrev.
     */
    private Animation slideOutPrev() {
        TranslateAnimation outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(500);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @SuppressLint("LongLogTag")
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                if (Math.abs(e1.getY() - e2.getY()) > 250) {
                    return false;
                }
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                    nextChildBeforeSlide = imageFlipper.getDisplayedChild();
                    imageFlipper.setInAnimation(slideInNext());
                    imageFlipper.setOutAnimation(slideOutNext());
                    imageFlipper.showNext();
                } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                    prevChildBeforeSlide = imageFlipper.getDisplayedChild();
                    imageFlipper.setInAnimation(slideInPrev());
                    imageFlipper.setOutAnimation(slideOutPrev());
                    imageFlipper.showPrevious();
                }

            } catch (Exception e) {
                Log.w("HorizontalSLidingGridImages", Photoshare.class.getSimpleName() + ": "
                        + "onFling(): unexpected exception, gesture ignored: ", e);
            }
            return result;
        }

    }
    /**
     * Check for network connectivity
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }
    /**
     * Fetches the promoted-app list on a worker thread and parses it on the main thread. On
     * success it starts DownloadIconsTask.
     */
    class FetchAppListTask extends AsyncTask<Void, Void, Void> {
        private FetchAppListTask() {
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            return fetchAppList(arg0);
        }
        @Override
        protected void onPostExecute(Void result) {
            populateApps(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Void fetchAppList(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // Runs on the worker thread. The raw response is left in serverResponse for
            // populateApps to parse.
            serverResponse = sh.makeServiceCall("" + nativeResult, 2, "" + appContext.getPackageName());
            Log.w("msg", "" + serverResponse);
            return null;
        }
        protected void populateApps(Void result) {
            super.onPostExecute(result);
            if (serverResponse != null) {
                // The static lists are replaced before parsing, so entries from an earlier run are
                // dropped even if parsing then fails.
                appNames = new ArrayList<String>();
                iconUrls = new ArrayList<String>();
                packageNames = new ArrayList<String>();
                try {
                    final JSONObject jo = new JSONObject(serverResponse);
                    JSONArray appList = null;
                    try {
                        // Expects the response to hold a "data1" object whose "app_list_icon"
                        // array contains objects with app_name, package_name and
                        // photo_ad_icon_url. A missing key throws here, and the inner catch takes
                        // it silently, so the toast below is not shown.
                        appList = jo.getJSONObject("data" + 1).getJSONArray("app_list_icon");
                        for (int i = 0; i < appList.length(); i++) {
                            JSONObject jsonObject = appList.getJSONObject(i);
                            appNames.add("" + jsonObject.getString("app_name"));
                            packageNames.add("" + jsonObject.getString("package_name"));
                            iconUrls.add("" + jsonObject.getString("photo_ad_icon_url"));
                        }
                        // The six text slots read indexes 0 to 5. With fewer than six apps, get
                        // throws before DownloadIconsTask starts, and the inner catch swallows
                        // that, leaving the slots only partly filled.
                        if (isNetworkAvailable() && packageNames.size() != 0) {
                            if (appNames != null) {
                                addText1.setText(appNames.get(0).toString());
                                addText2.setText(appNames.get(1).toString());
                                addText3.setText(appNames.get(2).toString());
                                addText4.setText(appNames.get(3).toString());
                                addText5.setText(appNames.get(4).toString());
                                addText6.setText(appNames.get(5).toString());
                            }
                            // Started only after the lists are filled, because the new task sizes
                            // its URL array from iconUrls when it is constructed.
                            new DownloadIconsTask().execute();
                        }
                    } catch (Exception e) {
                    }
                } catch (JSONException e2) {
                    // Reached only when serverResponse is not valid JSON at all.
                    Toast.makeText(getApplicationContext(), "Faild to connect server ! " + e2, Toast.LENGTH_SHORT).show();
                    e2.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Connection problem !\nchack your internet connection", Toast.LENGTH_SHORT).show();
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
        }
    }
    /**
     * Does nothing when Facebook is not installed. It sends the file Uri savedImageUri on every
     * API level.
     */
    private  void shareToFacebook(){
        if(isFacebookInstalled()){
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
            sharingIntent.setPackage("com.facebook.katana");
            startActivity(sharingIntent);
        }
    }
    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent. The flag is true
     * only when the lookup succeeds.
     */
    private boolean isFacebookInstalled()
    {
        PackageManager pm = getPackageManager();
        String packageNameL = "com.facebook.katana";   // Package name of facebook
        boolean appInstalled = false;
        try
        {
            pm.getApplicationInfo(packageNameL, 0);
            appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            appInstalled = false;
        }
        return appInstalled;
    }
    /**
     * From API 23 it sends the media-store content Uri with a read grant for the receiving app.
     * Earlier levels send the file Uri. Both show a chooser, so several apps can receive the
     * image.
     */
    private void shareImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if(appName != null){
                shareIntent.putExtra("sms_body", appName);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            }
            shareIntent.setType("image/png");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
            startActivity(Intent.createChooser(shareIntent, "Share image by..."));
        }else {
            Intent i = new Intent(Intent.ACTION_SEND);
            if(appName != null){
                i.putExtra("sms_body", appName);
                i.putExtra(Intent.EXTRA_SUBJECT, appName);
            }
            i.setType("image/png");
            i.putExtra(Intent.EXTRA_STREAM, savedImageUri);
            startActivity(Intent.createChooser(i, "Share image by..."));
        }
    }
    /**
     * This writes nothing; the file was written by saveBitmap. It only sets imageSaved so that
     * onDestroy keeps the image. A null savedImageUri means nothing was written.
     */
    private void saveImage() {
        if (savedImageUri == null) {
            Toast.makeText(getApplicationContext(), "Image could not be saved.", Toast.LENGTH_SHORT).show();
        } else if (imageSaved) {
            Toast.makeText(getApplicationContext(), "Image already present in SD card.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Image Saved successfully.", Toast.LENGTH_SHORT).show();
            imageSaved = true;
        }
    }
    /**
     * Shows a toast when Instagram is missing. Otherwise it chooses the Uri by API level, as
     * shareImage does, and targets the Instagram package directly without a chooser.
     */
    private void shareToInstagram() {
        if(!isInstagramInstalled()) Toast.makeText(getApplicationContext(), "Instagram is not installed in device.", Toast.LENGTH_SHORT).show();
        else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
                sharingIntent.setPackage("com.instagram.android");
                startActivity(sharingIntent);
            }else {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, savedImageUri);
                sharingIntent.setPackage("com.instagram.android");
                startActivity(sharingIntent);
            }
        }
    }
    /**
     * Same package lookup as isFacebookInstalled, for the Instagram package.
     */
    private boolean isInstagramInstalled()
    {
        PackageManager pm = getPackageManager();
        String packageNameL = "com.instagram.android";   // Package name of instagram
        boolean appInstalled = false;
        try
        {
            pm.getApplicationInfo(packageNameL, 0);
            appInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            appInstalled = false;
        }
        return appInstalled;
    }

    @Override
    public void onBackPressed(){
        startActivity(new Intent(this, MainActivity.class));
        System.gc();
    }
    @Override
    protected void onDestroy() {
        if (imageSaved == false) {
            try {
                if (savedImageUri != null) {
                    File file = new File(savedImageUri.getPath());
                    if (file.exists()) {
                        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                            deleteFromMediaStore(getApplicationContext().getContentResolver(), file);
                        } else {
                            file.delete();
                        }
                    }
                    // From API 18, scanAndRemove rescans the path and deletes any media-store row
                    // the scan still reports for it.
                    if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        scanAndRemove(savedImageUri.getPath(), true);
                    }
                    // Below API 18, a MEDIA_MOUNTED broadcast for the whole storage asks for a
                    // full rescan. From API 18, only the single file is scanned.
                    if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()))
                        );
                    } else {
                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        i.setData(Uri.fromFile(new File(savedImageUri.getPath().toString())));
                        sendBroadcast(i);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The slideshow reposts itself, so it must be removed here. Otherwise it would keep
        // running against the flipper after the activity is destroyed.
        handler.removeCallbacks(slideshowTask);
        super.onDestroy();
    }
    /**
     * The scan runs asynchronously. When remove is true and the scan returns a Uri, that
     * media-store row is deleted in the callback.
     */
    private void scanAndRemove(String path, final boolean remove) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (remove && uri != null)
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("NewApi")
    public void deleteFromMediaStore(ContentResolver cr, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = cr.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                cr.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }
    /**
     * Opens the Amazon store page when AppStoreHelper reports an Amazon install, otherwise the
     * market page. No fallback is given if no app handles the chosen scheme.
     */
    public void rate(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        if(AppStoreHelper.isAmazonStore(appContext)){
            intent.setData(Uri.parse("amzn://apps/android?p=" + getPackageName().toLowerCase()));
        } else {
            intent.setData(Uri.parse("market://details?id=" + getPackageName().toLowerCase()));
        }
        startActivity(intent);
    }
    /**
     * Shares a text link to this app's store page through a chooser. The link uses the lowercased
     * package name.
     */
    public void share(View view) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("android.intent.extra.SUBJECT", "" + this.getString(R.string.app_name));
        intent.putExtra("android.intent.extra.TEXT", " https://play.google.com/store/apps/details?id=" + this.getPackageName().toLowerCase());
        this.startActivity(Intent.createChooser(intent, "Share link!"));
    }
    /**
     * Shows the promoted apps in a grid inside a transparent dialog. The footer view closes it.
     */
    public void showMoreApp(View view) {
        final MoreAppsAdapter customGridAdapter;
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .backgroundColor(android.R.color.transparent)
                .customView(R.layout.more_app, false).build();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final GridView gridView = dialog.getCustomView().findViewById(R.id.gridView1);
        gridView.setSelection(1);
        RelativeLayout cancel = dialog.getCustomView().findViewById(R.id.footer);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Opens only when icons exist and their count matches packageNames, that is, after
        // loadIcons has run for the current list. For example, 8 parsed apps with 8 loaded icons
        // show the grid, while 8 apps before the download finishes (length 0) show the toast.
        if (iconBitmaps.length > 0 && iconBitmaps.length == packageNames.size()) {
            customGridAdapter = new MoreAppsAdapter(ActivityGallery.this, appNames, iconBitmaps,packageNames);
            gridView.setAdapter(customGridAdapter);
            dialog.show();
           } else {
            Toast.makeText(ActivityGallery.this, "Sorry,check your connection  !", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Downloads one icon per promoted app off the main thread, publishes them in iconBitmaps and
     * shows the first six in the ad slots.
     */
    class DownloadIconsTask extends AsyncTask<Void, Void, Void> {
        /**
         * One slot per URL in iconUrls, which populateApps has filled before it makes this task. A
         * malformed URL stops the loop, leaving that slot and all later ones null.
         */
        URL[] urls = new URL[iconUrls.size()];
        private DownloadIconsTask() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The URLs are built on the main thread before doInBackground starts, so the worker
            // only reads the finished array.
            try {
                for (int i = 0; i < iconUrls.size(); i++) {
                    urls[i] = new URL(iconUrls.get(i).toString());
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            return loadIcons(arg0);
        }
        @Override
        protected void onPostExecute(Void result) {
            showIcons(result);
        }
        protected Void loadIcons(Void... arg0) {
            // The array is sized to iconUrls before any download. An IOException or a null URL
            // stops the loop, so later entries stay null while the length still matches.
            // showMoreApp only compares lengths. The array is published once the loop is done.
            Bitmap[] icons = new Bitmap[iconUrls.size()];
            try {
                for (int i = 0; i < iconUrls.size() && urls[i] != null; i++) {
                    // Try-with-resources closes each stream. decodeStream returns null for data it
                    // cannot decode, which leaves a null icon in that slot.
                    try (InputStream in = urls[i].openConnection().getInputStream()) {
                        icons[i] = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            iconBitmaps = icons;
            return null;
        }
        /**
         * Runs on the main thread after loadIcons has assigned iconBitmaps. Indexes 0 to 5 are in
         * range, because this task starts only after populateApps has read six app names and
         * filled iconUrls to the same size.
         */
        protected void showIcons(Void result) {
            super.onPostExecute(result);
            addImage1.setImageBitmap(iconBitmaps[0]);
            addImage2.setImageBitmap(iconBitmaps[1]);
            addImage3.setImageBitmap(iconBitmaps[2]);
            addImage4.setImageBitmap(iconBitmaps[3]);
            addImage5.setImageBitmap(iconBitmaps[4]);
            addImage6.setImageBitmap(iconBitmaps[5]);
        }
    }
}
