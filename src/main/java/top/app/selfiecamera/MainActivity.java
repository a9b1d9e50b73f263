/*
 * Runs a live camera preview through a GPUImage renderer on a GLSurfaceView, lets the user pick
 * one of sixteen preset looks from a strip of thumbnails, optionally masks the frame to a centred
 * square, and takes a still photo after an optional countdown. onCreate wires the views, listeners
 * and the first random look; onResume opens the camera through the inner CameraController and
 * onPause releases it, so the camera is held only while the activity is in the foreground. A
 * capture flows captureRunnable, takePicture, saveBitmap and then openPreview, which passes the
 * saved file path, shape mode, device angle and camera id to Preview and finishes this activity.
 * Fields such as timerRunning, countdownValue, pausedCountdown, selectedFilter and currentFilter
 * are shared by the countdown, lifecycle and filter code.
 */
package top.app.selfiecamera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import unnamed.Insta1977Filter;
import unnamed.InstaAmaroFilter;
import unnamed.InstaBrannanFilter;
import unnamed.InstaEarlybirdFilter;
import unnamed.InstaHefeFilter;
import unnamed.InstaHudsonFilter;
import unnamed.InstaInkwellFilter;
import unnamed.InstaLomoFilter;
import unnamed.InstaLordKelvinFilter;
import unnamed.InstaNashvilleFilter;
import unnamed.InstaRiseFilter;
import unnamed.InstaSierraFilter;
import unnamed.InstaSutroFilter;
import unnamed.InstaToasterFilter;
import unnamed.InstaValenciaFilter;
import unnamed.InstaWaldenFilter;
import unnamed.InstaXproIIFilter;
import unnamed.CameraHelper;
import unnamed.adv;
import unnamed.AdEventListener;
import unnamed.AdRequestData;
import unnamed.FullScreenAd;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Stores each sensor angle into the static deviceOrientation; it is enabled in onCreate and
     * onResume and disabled in onPause, so the angle is not updated while the activity is paused.
     */
    OrientationEventListener orientationListener;
    /**
     * Reused for each thumbnail while addFilterOverlays builds the strip; after that it points at
     * the last thumbnail built.
     */
    ImageView overlayImage;
    ImageView selectedImage;

    /**
     * Rebuilt for every countdown step as a one-second fade from opaque to transparent; its end
     * callback drives the next step.
     */
    Animation fadeAnimation;
    int sdkVersion;
    /**
     * Application context kept in a static field; the exit dialog's intent is built from it.
     */
    public static Context appContext;

    /**
     * Bound to glSurfaceView in onCreate; it receives the current filter from setCurrentFilter and
     * the open camera from CameraController.startPreview.
     */
    private GPUImage cameraRenderer;
    private CameraController cameraController;
    private CameraHelper cameraHelper;

    private ImageButton switchCameraButton;
    private ImageButton captureButton;
    private ImageButton rectangleButton;
    private ImageButton squareButton;
    private ImageButton randomButton;
    private ImageButton filterButton;
    private ImageButton timerButton;
    private ImageButton galleryButton;
    private ImageButton hideButton;

    /**
     * The filter instance now set on the renderer. setCurrentFilter compares the class of a new
     * filter against it, and openPreview copies it to lastFilter.
     */
    private GPUImageFilter currentFilter;
    private LinearLayout filterLayout;
    private LinearLayout effectsGallery;
    private LinearLayout controlBar;
    private RelativeLayout rootLayout;
    private SeekBar timerSeekBar;
    private TextView timeText,seekBarValueText;
    private LayoutInflater layoutInflater;
    private View topStrip,bottomStrip,background,overlayItem;

    Handler timerHandler;
    GLSurfaceView glSurfaceView;
    /**
     * Static, so the value set in openPreview is still readable after this activity has finished.
     */
    static GPUImageFilter lastFilter = null;

    /**
     * Held in a field so that, if storage permission has to be requested,
     * onRequestPermissionsResult can still save the picture once the user answers.
     */
    Bitmap capturedBitmap = null;
    /**
     * Set when a capture is scheduled. onPause and onResume read it to decide whether a countdown
     * must be paused and restarted; in this class it is cleared only when saving fails.
     */
    boolean timerRunning = false;
    /**
     * Static, so the chosen camera survives onPause/onResume and a new instance of the activity in
     * the same process. refresh maps 0 to camera id 1 and any other value to id 0; switchCamera
     * keeps it in step with the id.
     */
    private static int cameraFacing = 0;
    /**
     * Holds the UUID part of the last saved file name; onCreate resets it to an empty string.
     */
    public static String lastPhotoName = "";
    /**
     * countdownValue is the number on screen in the current countdown step; onPause copies it into
     * pausedCountdown so onResume can restart from that number.
     */
    int countdownValue = 0,pausedCountdown=0;
    MaterialDialog exitDialog;
    FullScreenAd interstitialAd;

    /**
     * Index-aligned with filterIcons and with the first sixteen entries built by initFilterList,
     * so index i labels thumbnail i and applyFilter(i) applies the matching look.
     */
    String filterNames[] = {"1977", "AMARO", "BRANNAN", "EARLYBIRD","HEFE", "HUDSON", "INKWELL", "LOMO",
            "LORD KELVIN", "NASHVILLE","RISE","SIERRA", "SUTRO", "TOASTER","VALENCIAL", "XPROLL",};

    /**
     * shapeMode is 0 for the full frame and 1 for the square mask with strips, and is sent to
     * Preview as "flag". selectedFilter is the index of the look chosen by the random button or at
     * startup.
     */
    int shapeMode = 0, selectedFilter = 0;

    /**
     * Rebuilt from scratch by every applyFilter call.
     */
    public static FilterList filterList;
    /**
     * Last angle from the orientation listener in degrees 0 to 359, or
     * OrientationEventListener.ORIENTATION_UNKNOWN when the sensor cannot tell; sent to Preview as
     * "rotation".
     */
    private static int deviceOrientation;


    /**
     * Thumbnail images for the sixteen looks. Its length bounds every thumbnail loop and
     * randomIndex, and each index also becomes the view id of its thumbnail.
     */
    private Integer[] filterIcons = {R.drawable.eff_0_first, R.drawable.eff_1_amaro,R.drawable.eff_2_brannan,
            R.drawable.eff_3_earlybird, R.drawable.eff_4_hefe, R.drawable.eff_5_hudson, R.drawable.eff_6_inkwell,
            R.drawable.eff_7_lomo, R.drawable.eff_8_lordkelvin, R.drawable.eff_9_nashville,R.drawable.eff_10_rise,
            R.drawable.eff_11_sierra,R.drawable.eff_12_sutro, R.drawable.eff_13_toaster, R.drawable.eff_14_valencial,
            R.drawable.eff_15_xproll };

    /**
     * Set on the first gallery tap so a second tap before finish() takes effect cannot launch the
     * gallery twice.
     */
    private boolean galleryOpened = false;
    /**
     * elapsedRealtime of the last switch that was carried out; starts at 0.
     */
    private long lastSwitchTime = 0;

    /**
     * Creates a new ad object on every call, sets its unit id from resources and starts loading
     * it; openPreview checks whether it has loaded and calls this again once a shown ad is closed.
     */
    private void loadInterstitialAd() {
        interstitialAd = new FullScreenAd(this);
        interstitialAd.setUnitId(getString(R.string.inst_placement));
        AdRequestData adRequest = new AdRequestData.Builder().build();
        interstitialAd.load(adRequest);
    }

    /**
     * Public and taking a View so a layout can name it as an onClick handler; it hands a web
     * address to whatever app handles ACTION_VIEW.
     */
    public void privacy_policy(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://studio.example/privacy-policy.html")));
    }

    /**
     * Sets up the screen, camera helpers, listeners and filter strip, then picks a random starting
     * look. The camera itself is not opened here; onResume does that after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The request is asynchronous, so onCreate keeps going; request code 111 is answered in
        // onRequestPermissionsResult, which finishes the activity if camera access is refused.
        if (!hasPermission(permissions[0]))
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},111);
        }

        lastPhotoName = "";
        final Window window = getWindow();
        // Full screen for the preview, and the screen stays on while the activity is visible so it
        // does not dim during a countdown.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appContext = getApplicationContext();
        sdkVersion = Build.VERSION.SDK_INT;
        loadInterstitialAd();

        // All views are looked up before any listener is attached, because the listeners and
        // helper methods below use these fields.
        timerButton = findViewById(R.id.timer);
        filterButton = findViewById(R.id.filter);
        switchCameraButton = findViewById(R.id.img_switch_camera);
        captureButton = findViewById(R.id.button_capture);
        randomButton = findViewById(R.id.random);
        effectsGallery = findViewById(R.id.effects_gallery);
        filterLayout = findViewById(R.id.fil_layout);
        hideButton = findViewById(R.id.hide);
        squareButton = findViewById(R.id.square);
        rectangleButton = findViewById(R.id.rectangle);
        galleryButton = findViewById(R.id.gallery);
        glSurfaceView = findViewById(R.id.surfaceView);
        rootLayout = findViewById(R.id.rl);
        timeText = findViewById(R.id.time_set);
        seekBarValueText = findViewById(R.id.seekbarval);
        topStrip = findViewById(R.id.strip1);
        bottomStrip = findViewById(R.id.strip2);
        background = findViewById(R.id.background);
        timerSeekBar = findViewById(R.id.seekBar);
        controlBar = findViewById(R.id.bar3);

        // CameraController reads cameraHelper and cameraRenderer, so both must exist before
        // onResume calls refresh.
        cameraHelper = new CameraHelper(this);
        cameraController = new CameraController();
        cameraRenderer = new GPUImage(this);
        cameraRenderer.setGLSurfaceView(glSurfaceView);

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {

                // Only recorded here; the value is read when a picture is handed to Preview.
                deviceOrientation = degrees;
            }
        };

        orientationListener.enable();

        // The switch button is hidden unless both hasFrontCamera() and hasBackCamera() return true.
        if (!cameraHelper.hasFrontCamera() || !cameraHelper.hasBackCamera()) {
            switchCameraButton.setVisibility(View.GONE);
        }

        // Gives the renderer a filter before any frame is drawn; the random pick at the end of
        // onCreate then replaces it.
        applyFilter(0);
        timeText.setVisibility(View.VISIBLE);
        timeText.setText(filterNames[0]);
        timeText.setTextSize(30);

        // The look's name label is hidden 5000 ms after start, whichever look the random pick at
        // the end chose.
        timeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeText.setVisibility(View.INVISIBLE);
            }
        }, 5000);

        // The background view covers the preview for the first second and is then hidden.
        background.postDelayed(new Runnable() {
            @Override
            public void run() {
                background.setVisibility(View.INVISIBLE);
            }
        }, 1000);

        // The timer button takes its delay from the seek bar in whole seconds. With progress 3 the
        // label shows 3, 2, 1 over three one-second fades, and captureRunnable is posted for 3000
        // ms.
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startCountdown(timeText, timerSeekBar.getProgress());
                timerRunning = true;
                disableButtons();
                galleryButton.setEnabled(false);
                startCountdown(timeText, timerSeekBar.getProgress());
                // A new Handler on the main thread each time; onPause and onResume reach the
                // pending capture through this field.
                timerHandler = new Handler();
                timerHandler.postDelayed(captureRunnable, timerSeekBar.getProgress() * 1000);
            }
        });
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picks any index 0 to 15, so the same look can come up again; setCurrentFilter
                // then keeps the existing filter instance.
                selectedFilter = randomIndex(filterIcons);
                applyFilter(selectedFilter);
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(filterNames[selectedFilter]);
                timeText.setTextSize(30);
                updateFilterHighlights(selectedFilter);
            }
        });
        // This button returns to the full frame: shapeMode 0, both strips hidden, and the button
        // swaps with the rectangle button.
        squareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shapeMode = 0;
                squareButton.setVisibility(View.INVISIBLE);
                rectangleButton.setVisibility(View.VISIBLE);
                topStrip.setVisibility(View.INVISIBLE);
                bottomStrip.setVisibility(View.INVISIBLE);
            }
        });
        rectangleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Masks the preview to a centred square. Each strip is (height - width) / 2 tall;
                // for a 1080 by 1920 layout each strip is 420 px, leaving 1920 - 840 = 1080 px, a
                // 1080 by 1080 square between them.
                shapeMode = 1;
                int w = rootLayout.getWidth();
                int h = rootLayout.getHeight();

                ViewGroup.LayoutParams params = topStrip.getLayoutParams();
                params.height = (h-w)/2;
                params.width = w;
                topStrip.setLayoutParams(params);

                ViewGroup.LayoutParams params2 = bottomStrip.getLayoutParams();
                params2.height = (h-w)/2;
                params2.width = w;
                bottomStrip.setLayoutParams(params2);

                squareButton.setVisibility(View.VISIBLE);
                rectangleButton.setVisibility(View.INVISIBLE);
                topStrip.setVisibility(View.VISIBLE);
                bottomStrip.setVisibility(View.VISIBLE);

            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // Switching is ignored unless 2500 ms have passed since the last accepted switch. A
               // tap 1000 ms after an accepted one does nothing; one 2600 ms after it switches and
               // becomes the new reference time.
               if (SystemClock.elapsedRealtime() - lastSwitchTime >= 2500) {
                    lastSwitchTime = SystemClock.elapsedRealtime();
                    cameraController.switchCamera();
                }
            }
        });
        // captureDelay holds 0 and is not reassigned in this class, so startCountdown just clears
        // the label and captureRunnable is posted with no delay.
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                timerRunning = true;
                disableButtons();
                galleryButton.setEnabled(false);
                startCountdown(timeText, captureDelay);
                timerHandler = new Handler();
                timerHandler.postDelayed(captureRunnable, captureDelay * 1000);
            }
        });
        // Closes the filter strip and brings back the control bar; the capture button is enabled
        // again because opening the strip disabled it.
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                filterLayout.setVisibility(View.INVISIBLE);
                controlBar.setVisibility(View.VISIBLE);
                captureButton.setEnabled(true);
            }
        });
        // Capture is disabled while the strip is open. The thumbnail listeners are set on each
        // opening; setOnClickListener replaces any earlier listener on the same view.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                controlBar.setVisibility(View.INVISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                captureButton.setEnabled(false);
                setFilterClickListeners();
            }
        });
        // Opens the gallery and finishes this activity, so returning later creates a fresh camera
        // screen.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!galleryOpened) {
                    galleryOpened = true;
                    openActivity(ActivityGallery.class);
                    finish();
                }
            }
        });

        // The thumbnails must be built first, since highlightFilterView and updateFilterHighlights
        // find them by the ids 0 to 15 set there.
        addFilterOverlays();
        highlightFilterView(selectedFilter);
        // Each launch starts on a random look; updateFilterHighlights then repaints every
        // thumbnail, replacing the single highlight made just above.
        selectedFilter = randomIndex(filterIcons);
        applyFilter(selectedFilter);
        timeText.setVisibility(View.VISIBLE);
        timeText.setText(filterNames[selectedFilter]);
        timeText.setTextSize(30);
        updateFilterHighlights(selectedFilter);

    }

    /**
     * The view the running countdown animates; onPause clears its animation to stop the chain.
     */
    TextView countdownText = null;

    /**
     * Counts down by recursion through the animation end callback rather than by a loop. With
     * seconds 3 it shows 3, fades for 1 s, calls itself with 2, then 1, and with 0 clears the
     * text, about three seconds in all. countdownValue always holds the number on screen.
     */
    private void startCountdown(final TextView textView, final int seconds) {
        countdownText = textView;

        // Zero ends the chain: the label is emptied and no further animation starts.
        if (seconds == 0) {
            countdownText.setText("");
        } else {
            countdownText.setText(String.valueOf(seconds));
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setDuration(1000);
            countdownValue = seconds;
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs when the one-second fade ends on the UI thread, so each step starts
                    // only after the previous fade has finished.
                    startCountdown(countdownText, seconds - 1);
                }
            });
            countdownText.startAnimation(fadeAnimation);
        }
    }

    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Resumes a paused countdown only when onPause saved a count above 0 and a timer was running.
     * Otherwise the buttons are simply re-enabled.
     */
    @Override
    protected void onResume() {
        // A saved count of 0 or less means no countdown was cut short, so the controls are simply
        // made usable again.
        if (pausedCountdown <= 0) {
            enableButtons();

        } else {
            if (timerRunning) {
                disableButtons();
                // With a count saved by onPause, the controls stay disabled until the restarted
                // capture runs.
                System.out.println("   ---- " + pausedCountdown);

                // Restart the countdown where it was paused
                seekBarValueText.setText(String.valueOf(pausedCountdown));
                // The restarted countdown shows on seekBarValueText, not on timeText. With 2 saved
                // it shows 2 then 1, and the capture is posted for 2000 ms.
                startCountdown(seekBarValueText, pausedCountdown);
                timerHandler.postDelayed(captureRunnable, pausedCountdown * 1000);
            } else {
                enableButtons();
            }
        }
        super.onResume();

        // Runs after super.onResume and reopens the camera and the orientation listener that
        // onPause released.
        cameraController.refresh();
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        // A pending capture is cancelled rather than left to fire while the activity is paused;
        // the number last shown is kept so onResume can restart from it.
        if (timerRunning) {
            // Stop the timer
            timerHandler.removeCallbacks(captureRunnable);
            timerHandler.removeMessages(0);
            countdownText.clearAnimation();
            System.out.println("   ---- " + countdownValue);
            pausedCountdown = countdownValue;
            System.out.println("   ---- " + pausedCountdown);

        }
        System.out.println("SCREEN TURNED OFF");

        // The camera is released so other apps can open it; onResume opens it again through
        // refresh.
        cameraController.release();
        orientationListener.disable();
        super.onPause();
    }

    /**
     * A new Random per call; the result is in 0 to length - 1, e.g. 0 to 15 for the sixteen
     * thumbnails. An empty array makes nextInt throw IllegalArgumentException.
     */
    public static int randomIndex(Integer[] array) {
        Random rg = new Random();
        return rg.nextInt(array.length);
    }

    /**
     * Inflates one item per look, labels it with filterNames and gives its image the view id equal
     * to its index, which the highlight and click code later look up with findViewById. The 5 px
     * padding lets the background colour show around each image as the selection frame.
     */
    private void addFilterOverlays() {
        for (int index = 0; index < filterIcons.length; index++) {

            overlayItem = getLayoutInflater().inflate(R.layout.overlay_layout, null);

            overlayImage  = overlayItem.findViewById(R.id.overlay_img);
            TextView filterName = overlayItem.findViewById(R.id.fil_name);
            filterName.setText(filterNames[index]);
            filterName.setTextSize(8);
            filterName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            overlayImage.setId(index);
            overlayImage.setImageResource(filterIcons[index]);
            overlayImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            overlayImage.setPadding(5, 5, 5, 5);
            effectsGallery.addView(overlayItem);
        }
    }

    /**
     * Paints one thumbnail black without touching the others; updateFilterHighlights is the
     * version that also clears the rest.
     */
    private void highlightFilterView(int defaultId) {

        selectedImage = findViewById(defaultId);

        selectedImage.setBackgroundColor(Color.BLACK);

    }

    /**
     * Black background for the selected index and white for every other thumbnail; an index
     * outside 0 to 15 leaves all of them white.
     */
    private void updateFilterHighlights(int selected) {
        for (int index = 0; index < filterIcons.length; index++) {
            selectedImage = findViewById(index);


            if (selected == index){
                selectedImage.setBackgroundColor(Color.BLACK);

            } else {

                selectedImage.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Gives every thumbnail a click listener that repaints the highlights, shows the look's name
     * in white and applies the look with the same index.
     */
    private void setFilterClickListeners() {
        for (int index = 0; index < filterIcons.length; index++) {

             ImageView icon = findViewById(index);
            icon.setOnClickListener(new View.OnClickListener() {

                // Captured when the listener is created, from the id addFilterOverlays gave the
                // thumbnail, so it equals the loop index.
                int filterIndex = icon.getId();

                @Override
                public void onClick(View view) {
                    for (int someIndex = 0; someIndex < filterIcons.length; someIndex++) {

                        ImageView eachIcon = findViewById(someIndex);

                        if (someIndex == view.getId()){

                            eachIcon.setBackgroundColor(Color.BLACK);

                        }
                      else
                      {
                          eachIcon.setBackgroundColor(Color.WHITE);

                      }
                    }
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(filterNames[filterIndex]);
                    timeText.setTextSize(30);
                    timeText.setTextColor(Color.parseColor("#FFFFFF"));
                    // Each case maps an index to applyFilter with that same index; ids outside 0
                    // to 15 fall to the default and change nothing.
                    switch (filterIndex){
                        case 0:


                            applyFilter(0);
                            break;
                        case 1:


                            applyFilter(1);
                            break;
                        case 2:

                            applyFilter(2);
                            break;
                        case 3:


                            applyFilter(3);
                            break;
                        case 4:


                            applyFilter(4);
                            break;
                        case 5:
                            applyFilter(5);
                            break;
                        case 6:
                            applyFilter(6);
                            break;
                        case 7:
                            applyFilter(7);
                            break;
                        case 8:
                            applyFilter(8);
                            break;
                        case 9:
                            applyFilter(9);
                            break;
                        case 10:
                            applyFilter(10);
                            break;
                        case 11:
                            applyFilter(11);
                            break;
                        case 12:
                            applyFilter(12);
                            break;
                        case 13:
                            applyFilter(13);
                            break;
                        case 14:
                            applyFilter(14);
                            break;
                        case 15:
                            applyFilter(15);
                            break;
                        default:
                            break;

                    }
                }
            });
        }
    }

    /**
     * Rebuilds the filter list, looks up the type at this position, builds a new filter for it and
     * asks for a redraw. For example value 2 reads the third entry, "Brannan", whose type
     * I_BRANNAN makes an InstaBrannanFilter. A value past the end of the list makes LinkedList.get
     * throw IndexOutOfBoundsException.
     */
    protected void applyFilter(int value){
        initFilterList();
        setCurrentFilter(createFilter(this, filterList.filterTypes.get(value)));
        cameraRenderer.requestRender();

    }


    /**
     * Builds 23 entries, the first sixteen in the same order as filterNames and the thumbnails, so
     * position i here is the look shown on thumbnail i.
     */
    public static void initFilterList() {
        filterList = new FilterList();
        filterList.addFilter("1977",FilterType.I_1977);
        filterList.addFilter("Amaro",FilterType.I_AMARO);
        filterList.addFilter("Brannan",FilterType.I_BRANNAN);
        filterList.addFilter("Earlybird",FilterType.I_EARLYBIRD);
        filterList.addFilter("Hefe",FilterType.I_HEFE);
        filterList.addFilter("Hudson",FilterType.I_HUDSON);
        filterList.addFilter("Inkwell",FilterType.I_INKWELL);
        filterList.addFilter("Lomo",FilterType.I_LOMO);
        filterList.addFilter("LordKelvin",FilterType.I_LORDKELVIN);
        filterList.addFilter("Nashville",FilterType.I_NASHVILLE);
        filterList.addFilter("Rise",FilterType.I_RISE);
        filterList.addFilter("Sierra",FilterType.I_SIERRA);
        filterList.addFilter("sutro",FilterType.I_SUTRO);
        filterList.addFilter("Toaster",FilterType.I_TOASTER);
        filterList.addFilter("Valencia",FilterType.I_VALENCIA);
        filterList.addFilter("Xproll",FilterType.I_XPROII);
        filterList.addFilter("Walden",FilterType.I_WALDEN);
        filterList.addFilter("Contrast", FilterType.CONTRAST);
        filterList.addFilter("Brightness", FilterType.BRIGHTNESS);
        filterList.addFilter("Sepia", FilterType.SEPIA);
        filterList.addFilter("Vignette", FilterType.VIGNETTE);
        filterList.addFilter("ToneCurve", FilterType.TONE_CURVE);
        filterList.addFilter("Lookup (Amatorka)", FilterType.LOOKUP_AMATORKA);
    }

    /**
     * Two parallel lists that addFilter always grows together, so a name and its type share an
     * index. The private constructor still lets the enclosing activity create instances.
     */
    static class FilterList {
        public List<String> names = new LinkedList<String>();
        public List<FilterType> filterTypes = new LinkedList<FilterType>();

        private FilterList() {
        }

        public void addFilter(final String name, final FilterType filterType) {
            names.add(name);
            filterTypes.add(filterType);
        }
    }

    /**
     * Every constant listed here has its own case in createFilter.
     */
    enum FilterType {
        CONTRAST, GRAYSCALE, SHARPEN, SEPIA, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, FILTER_GROUP, EMBOSS, POSTERIZE, GAMMA, BRIGHTNESS, INVERT, HUE, PIXELATION, SATURATION, EXPOSURE, HIGHLIGHT_SHADOW, MONOCHROME, OPACITY, RGB, WHITE_BALANCE, VIGNETTE,
        TONE_CURVE, BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_DARKEN, BLEND_DIFFERENCE, BLEND_DISSOLVE, BLEND_EXCLUSION, BLEND_SOURCE_OVER, BLEND_HARD_LIGHT, BLEND_LIGHTEN, BLEND_ADD, BLEND_DIVIDE, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN, BLEND_ALPHA,
        BLEND_COLOR, BLEND_HUE, BLEND_SATURATION, BLEND_LUMINOSITY, BLEND_LINEAR_BURN, BLEND_SOFT_LIGHT, BLEND_SUBTRACT, BLEND_CHROMA_KEY, BLEND_NORMAL, LOOKUP_AMATORKA, I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN, I_NASHVILLE,I_RISE,I_SIERRA,I_SUTRO,I_TOASTER,I_VALENCIA,I_WALDEN,I_XPROII
    }

    /**
     * Returns a new filter object on every call, with fixed settings per type: for example
     * contrast 2.0, gamma 2.0, hue 90 degrees and brightness 1.5. The Insta looks are built from
     * the context, the blend types go through createBlendFilter, and any value that reaches the
     * default throws IllegalStateException.
     */
    private static GPUImageFilter createFilter(Context context, final FilterType filterType) {
        GPUImageFilter filter;
        switch (filterType) {
            case CONTRAST:
                filter = new GPUImageContrastFilter(2.0f);
                break;
            case GAMMA:
                filter = new GPUImageGammaFilter(2.0f);
                break;
            case INVERT:
                filter = new GPUImageColorInvertFilter();
                break;
            case PIXELATION:
                filter = new GPUImagePixelationFilter();
                break;
            case HUE:
                filter = new GPUImageHueFilter(90.0f);
                break;
            case BRIGHTNESS:
                filter = new GPUImageBrightnessFilter(1.5f);
                break;
            case GRAYSCALE:
                filter = new GPUImageGrayscaleFilter();
                break;
            case SEPIA:
                filter = new GPUImageSepiaToneFilter();
                break;
            case SHARPEN:
                filter = new GPUImageSharpenFilter();

                ((GPUImageSharpenFilter)filter).setSharpness(2.0f);
                break;
            case SOBEL_EDGE_DETECTION:
                filter = new GPUImageSobelEdgeDetectionFilter();
                break;
            case THREE_X_THREE_CONVOLUTION:
                filter = new GPUImage3x3ConvolutionFilter();

                ((GPUImage3x3ConvolutionFilter)filter).setConvolutionKernel(new float[]{
                        -1.0f, 0.0f, 1.0f,
                        -2.0f, 0.0f, 2.0f,
                        -1.0f, 0.0f, 1.0f
                });
                break;
            case EMBOSS:
                filter = new GPUImageEmbossFilter();
                break;
            case POSTERIZE:
                filter = new GPUImagePosterizeFilter();
                break;
            case FILTER_GROUP:
                // The group runs its filters in list order: contrast, then directional edge
                // detection, then grayscale.
                List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                filter = new GPUImageFilterGroup(filters);
                break;
            case SATURATION:
                filter = new GPUImageSaturationFilter(1.0f);
                break;
            case EXPOSURE:
                filter = new GPUImageExposureFilter(0.0f);
                break;
            case HIGHLIGHT_SHADOW:
                filter = new GPUImageHighlightShadowFilter(0.0f, 1.0f);
                break;
            case MONOCHROME:
                filter = new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
                break;
            case OPACITY:
                filter = new GPUImageOpacityFilter(1.0f);
                break;
            case RGB:
                filter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
                break;
            case WHITE_BALANCE:
                // Colour temperature 5000 and tint 0.
                filter = new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
                break;
            case VIGNETTE:

                // 0.5, 0.5 is the middle of the frame in normalised coordinates; the vignette is
                // black and fades in from 0.3 to 0.75 of the distance outward.
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;

                filter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f,0.0f}, 0.3f, 0.75f);
                break;
            case TONE_CURVE:
                filter = new GPUImageToneCurveFilter();
                break;
            case I_1977:
                filter = new Insta1977Filter(context);
                break;
            case I_AMARO:
                filter = new InstaAmaroFilter(context);
                break;
            case I_BRANNAN:
                filter = new InstaBrannanFilter(context);
                break;
            case I_EARLYBIRD:
                filter = new InstaEarlybirdFilter(context);
                break;
            case I_HEFE:
                filter = new InstaHefeFilter(context);
                break;
            case I_HUDSON:
                filter = new InstaHudsonFilter(context);
                break;
            case I_INKWELL:
                filter = new InstaInkwellFilter(context);
                break;
            case I_LOMO:
                filter = new InstaLomoFilter(context);
                break;
            case I_LORDKELVIN:
                filter = new InstaLordKelvinFilter(context);
                break;
            case I_NASHVILLE:
                filter = new InstaNashvilleFilter(context);
                break;
            case I_RISE:
                filter = new InstaRiseFilter(context);
                break;
            case I_SIERRA:
                filter = new InstaSierraFilter(context);
                break;
            case I_SUTRO:
                filter = new InstaSutroFilter(context);
                break;
            case I_TOASTER:
                filter = new InstaToasterFilter(context);
                break;
            case I_VALENCIA:
                filter = new InstaValenciaFilter(context);
                break;
            case I_WALDEN:
                filter = new InstaWaldenFilter(context);
                break;
            case I_XPROII:
                filter = new InstaXproIIFilter(context);
                break;
            case LOOKUP_AMATORKA:
                // The lookup table image comes from the lookup_amatorka drawable and is decoded on
                // each call.
                filter = new GPUImageLookupFilter();
                ((GPUImageLookupFilter)filter).setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                break;
            case BLEND_COLOR_BURN:
                filter = createBlendFilter(context, GPUImageColorBurnBlendFilter.class);
                break;
            case BLEND_COLOR_DODGE:
                filter = createBlendFilter(context, GPUImageColorDodgeBlendFilter.class);
                break;
            case BLEND_DARKEN:
                filter = createBlendFilter(context, GPUImageDarkenBlendFilter.class);
                break;
            case BLEND_DIFFERENCE:
                filter = createBlendFilter(context, GPUImageDifferenceBlendFilter.class);
                break;
            case BLEND_DISSOLVE:
                filter = createBlendFilter(context, GPUImageDissolveBlendFilter.class);
                break;
            case BLEND_EXCLUSION:
                filter = createBlendFilter(context, GPUImageExclusionBlendFilter.class);
                break;
            case BLEND_SOURCE_OVER:
                filter = createBlendFilter(context, GPUImageSourceOverBlendFilter.class);
                break;
            case BLEND_HARD_LIGHT:
                filter = createBlendFilter(context, GPUImageHardLightBlendFilter.class);
                break;
            case BLEND_LIGHTEN:
                filter = createBlendFilter(context, GPUImageLightenBlendFilter.class);
                break;
            case BLEND_ADD:
                filter = createBlendFilter(context, GPUImageAddBlendFilter.class);
                break;
            case BLEND_DIVIDE:
                filter = createBlendFilter(context, GPUImageDivideBlendFilter.class);
                break;
            case BLEND_MULTIPLY:
                filter = createBlendFilter(context, GPUImageMultiplyBlendFilter.class);
                break;
            case BLEND_OVERLAY:
                filter = createBlendFilter(context, GPUImageOverlayBlendFilter.class);
                break;
            case BLEND_SCREEN:
                filter = createBlendFilter(context, GPUImageScreenBlendFilter.class);
                break;
            case BLEND_ALPHA:
                filter = createBlendFilter(context, GPUImageAlphaBlendFilter.class);
                break;
            case BLEND_COLOR:
                filter = createBlendFilter(context, GPUImageColorBlendFilter.class);
                break;
            case BLEND_HUE:
                filter = createBlendFilter(context, GPUImageHueBlendFilter.class);
                break;
            case BLEND_SATURATION:
                filter = createBlendFilter(context, GPUImageSaturationBlendFilter.class);
                break;
            case BLEND_LUMINOSITY:
                filter = createBlendFilter(context, GPUImageLuminosityBlendFilter.class);
                break;
            case BLEND_LINEAR_BURN:
                filter = createBlendFilter(context, GPUImageLinearBurnBlendFilter.class);
                break;
            case BLEND_SOFT_LIGHT:
                filter = createBlendFilter(context, GPUImageSoftLightBlendFilter.class);
                break;
            case BLEND_SUBTRACT:
                filter = createBlendFilter(context, GPUImageSubtractBlendFilter.class);
                break;
            case BLEND_CHROMA_KEY:
                filter = createBlendFilter(context, GPUImageChromaKeyBlendFilter.class);
                break;
            case BLEND_NORMAL:
                filter = createBlendFilter(context, GPUImageNormalBlendFilter.class);
                break;
            default:
                throw new IllegalStateException("No filter of that type!");
        }
        return filter;
    }

    /**
     * Swaps the renderer's filter only when none is set yet or the new filter is of a different
     * class. Choosing Amaro twice keeps the first Amaro instance and drops the new one; Amaro then
     * Hefe swaps to the Hefe filter.
     */
    private void setCurrentFilter(final GPUImageFilter filter) {
        if (currentFilter == null || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            cameraRenderer.setFilter(currentFilter);
        }
    }

    /**
     * Posted to timerHandler by the capture and timer buttons or by onResume. If no camera is open
     * it finishes the activity rather than trying to shoot.
     */
    private Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {

            if (cameraController.camera == null) {
                finish();
                return;
            }
            Camera.Parameters camPar = cameraController.camera.getParameters();
            String focusMode = camPar.getFocusMode();
            // With continuous-picture focus the shot is taken at once; otherwise an autofocus pass
            // runs first, and the picture is taken in its callback whether or not focus succeeded.
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                cameraController.camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                        takePicture();
                    }
                });
            }
        }
    };

    /**
     * Logs every supported picture size, then takes a picture and decodes the JPEG at full size,
     * since inSampleSize 1 does not scale it down. The inPurgeable and inInputShareable flags are
     * ignored by Android from Lollipop on.
     */
    private void takePicture() {

        Camera.Parameters camPar = cameraController.camera.getParameters();
        cameraController.camera.setParameters(camPar);
        List<Camera.Size> sizes = cameraController.camera.getParameters().getSupportedPictureSizes();
        for (int i = 0, l = sizes.size(); i < l; i++) {
            final Camera.Size size = sizes.get(i);
            Log.i("ASDF", "Supported: " + size.width + "x" + size.height);
        }

        // The shutter and raw callbacks are null, so only the JPEG callback runs.
        cameraController.camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPurgeable = true;
                options.inInputShareable = true;

                capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // After capture the view redraws only when asked to, instead of continuously.
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                // Without storage permission the bitmap stays in capturedBitmap and request code
                // 110 is used; onRequestPermissionsResult saves it once the permission is granted.
                if(hasPermission(permissions[1]))
                {
                    saveBitmap(capturedBitmap);
                }
                else
                {
                    ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},110);
                }



            }
        });
    }

    /**
     * Builds the blend class by reflection, which needs a public no-argument constructor, and sets
     * the launcher icon as its second input image. Any exception is printed and null is returned.
     */
    private static GPUImageFilter createBlendFilter(final Context context, final Class<? extends GPUImageTwoInputFilter> filterClass) {
        GPUImageTwoInputFilter filter = null;

        try {
            filter = filterClass.newInstance();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        } catch (final Exception e) {
            e.printStackTrace();
        }


        return filter;
    }

    /**
     * Delay in seconds used by the capture button.
     */
    private int captureDelay = 0;

    /**
     * Picks a preview size in two passes. The first keeps only sizes whose width/height ratio is
     * within 0.1 of w/h and takes the one whose height is nearest h. With 640, 480 the target
     * ratio is 1.333; from 1280x720 (1.778, skipped), 640x480 and 800x600 it returns 640x480,
     * height difference 0 against 120.
     */
    private Camera.Size choosePreviewSize(final List<Camera.Size> sizes, final int w, final int h) {
        final double ASPECT_TOLERANCE = 0.1;
        final double targetRatio = (double) w / h;

        if(sizes == null)
        {
            return null;
        }
        Camera.Size optimalSize = null;

        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        for (final Camera.Size size : sizes) {
            final double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // Strict less-than keeps the earlier size when two heights are equally close.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;

                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // If no size matched the ratio, the second pass ignores the ratio and takes the height
        // nearest h.
        if (optimalSize == null) {

            minDiff = Double.MAX_VALUE;

            for (final Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Asks for the widest 4:3 picture size up to 1280 pixels wide.
     */
    private Camera.Size choosePictureSize(final Camera.Parameters parameters) {

        int maxPictureSize = 1280;

        return chooseCaptureSize(parameters.getSupportedPictureSizes(), maxPictureSize);
    }

    /**
     * Keeps the widest size that passes the 4:3 test and is at most 1280 wide. From 1600x1200,
     * 1280x960, 1280x720 and 1024x768 it returns 1280x960. If none passes, the first supported
     * size is returned; an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    protected Camera.Size chooseCaptureSize(final List<Camera.Size> supportedSizes, final int maxSize) {
        Camera.Size choosedSize = null;
        for (final Camera.Size size : supportedSizes) {
            // Integer division makes the test approximate: 1280x960 gives 320 == 320 and passes,
            // while 1280x720 gives 320 against 240 and fails.
            boolean isAspectCorrect = size.width / 4 == size.height / 3;
            boolean isBigEnough = choosedSize == null || size.width > choosedSize.width;
            // The bound is the literal 1280, which equals the maxSize that choosePictureSize
            // passes in.
            boolean isSmallEnough = size.width <= 1280;
            if (isAspectCorrect && isBigEnough && isSmallEnough) {
                choosedSize = size;
            }
        }
        if (choosedSize == null) {
            return supportedSizes.get(0);
        }
        return choosedSize;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * When online, shows a custom exit dialog with a native ad; when offline, a plain confirmation
     * dialog. In both, confirming finishes the activity, removes its task on Lollipop and newer,
     * moves the task to the back and ends the app's process.
     */
    @Override
    public void onBackPressed() {

        if(isNetworkAvailable()) {
            exitDialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.dailog_exit,false).build();
            layoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A transparent window background lets the custom layout's own shape show.
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            NativeExpressAdView mAdView = exitDialog.getCustomView().findViewById(R.id.adView);
            AdRequestData adRequest = new AdRequestData.Builder().build();
            mAdView.loadAd(adRequest);
            final TextView exit = exitDialog.getView().findViewById(R.id.exit);
            TextView cancel = exitDialog.getView().findViewById(R.id.cancel);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        finishAndRemoveTask();
                    }
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    Intent intent = new Intent(appContext, adv.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only closes the dialog, leaving the camera running.
                    exitDialog.dismiss();
                }
            });
            exitDialog.show();
        }
        else {

            new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content("Are you sure to dailog_exit ?")
                    .positiveText("Exit")
                    .negativeText(android.R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            finish();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                finishAndRemoveTask();
                            }
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                            Intent intent = new Intent(MainActivity.this, adv.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);


                        }
                    })
                    .build()
                    .show();
        }
    }


    /**
     * True only when there is an active network and it reports itself connected; reading it needs
     * the ACCESS_NETWORK_STATE permission.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Owns the single open Camera and its id. The activity reads camera in captureRunnable and
     * takePicture and reads cameraId in openPreview. Being an inner class, it uses the activity's
     * cameraHelper and renderer.
     */
    class CameraController {
        private int cameraId;
        private Camera camera;

        private CameraController() {
        }

        /**
         * Picks the id to open on resume. When cameraHelper.getNumberOfCameras() is 2, the
         * static cameraFacing decides, with 0 giving id 1. Otherwise cameraHelper.hasFrontCamera()
         * alone chooses between id 1 and id 0.
         */
        public void refresh() {
            if (cameraHelper.getNumberOfCameras() == 2) {
                if(cameraFacing == 0)
                    cameraId = 1;
                else
                    cameraId = 0;

            } else if (cameraHelper.hasFrontCamera()) {
                cameraId = 1;
            } else {
                cameraId = 0;
            }
            // refresh always opens a camera, so it must follow a release; onResume relies on
            // onPause having released the previous one.
            startPreview(cameraId);
        }

        /**
         * Releases the camera for onPause and for the failed-save path in saveBitmap.
         */
        public void release() {
            stopPreview();
        }

        /**
         * Preview is stopped before the id changes, so only one camera is open at a time. The id
         * cycles modulo getNumberOfCameras(): with a value of 2 it goes 0, 1, 0. A value of 0 would
         * throw ArithmeticException.
         */
        public void switchCamera() {
            stopPreview();
            // The new id decides cameraFacing, so refresh reopens this same camera after the next
            // onResume.
            cameraId = (cameraId + 1) % cameraHelper.getNumberOfCameras();
            if(cameraId == 1)
                cameraFacing = 0;
            else
                cameraFacing = 1;

            startPreview(cameraId);
        }

        /**
         * Opens the camera and sets it up: a preview size near 640x480, a 4:3 picture size up to
         * 1280 wide, JPEG quality 100 and continuous-picture focus where supported. If opening
         * fails, camera is null and the NullPointerException from the next call is caught, so the
         * method returns with no camera, which captureRunnable treats by finishing.
         */
        private void startPreview(int cameraId) {
            try {
                camera = openCamera(cameraId);

            // Reaches the same Camera as the field just set, since the activity creates only one
            // controller.
            Camera.Parameters previewParams = cameraController.camera.getParameters();
            Camera.Size sizePreview = choosePreviewSize(previewParams.getSupportedPreviewSizes(), 640, 480);
            Camera.Size sizePicture = choosePictureSize(previewParams);

            previewParams.setPreviewSize(sizePreview.width, sizePreview.height);
            previewParams.setPictureSize(sizePicture.width, sizePicture.height);
            previewParams.setJpegQuality(100);
            // A raw string parameter passed straight into the camera settings.
            previewParams.set("orientation", "portrait");
            final List<String> allSupportedFocusModes = previewParams.getSupportedFocusModes();
            // Continuous-picture focus is set only when listed as supported; captureRunnable
            // checks for this mode to skip the autofocus pass.
            if (allSupportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                previewParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(previewParams);

            // The orientation comes from cameraHelper for the currently open id. The mirror flag is
            // set only for a front-facing camera.
            int orientation = cameraHelper.getCameraDisplayOrientation(MainActivity.this, this.cameraId);
            final CameraHelper.Info cameraInfo = new CameraHelper.Info();
            cameraHelper.getCameraInfo(this.cameraId, cameraInfo);
            // Mirroring is on only for a front-facing camera; the last setUpCamera argument leaves
            // vertical flipping off.
            boolean mirror = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraRenderer.setUpCamera(camera, orientation, mirror, false);
            }catch (NullPointerException e)
            {

            }
        }

        /**
         * Returns null instead of throwing when the helper cannot open the camera, for example
         * when it is busy or access is refused.
         */
        private Camera openCamera(int index) {
            Camera camera = null;
            try {
                camera = cameraHelper.openCamera(index);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return camera;
        }

        /**
         * Clears the preview callback, stops the preview, releases the camera and drops the
         * reference. With no camera open the NullPointerException is caught and nothing happens,
         * so release and switchCamera can be called before any camera exists.
         */
        private void stopPreview() {
            try {
                cameraController.camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }catch (NullPointerException e)
            {

            }
        }
    }


    /**
     * If an interstitial has loaded, leaving for Preview waits until the ad is closed, and a new
     * ad starts loading then; otherwise Preview starts at once. Both paths remember the filter,
     * re-enable the buttons, pass "file_cap", "flag", "rotation" and "cameraId", then finish this
     * activity.
     */
    public void openPreview(String path) {

        if (interstitialAd.isLoaded()) {
            // This listener replaces any listener set on the same ad object earlier.
            interstitialAd.setListener(new AdEventListener() {
                @Override
                public void onClosed() {
                    super.onClosed();
                    loadInterstitialAd();

                    lastFilter = currentFilter;
                    enableButtons();
                    Intent filterIntent = new Intent(MainActivity.this, Preview.class);
                    filterIntent.putExtra("file_cap", path);
                    filterIntent.putExtra("flag", shapeMode);
                    filterIntent.putExtra("rotation", deviceOrientation);
                    filterIntent.putExtra("cameraId", cameraController.cameraId);
                    startActivity(filterIntent);
                    finish();
                }
            });
            interstitialAd.show();
        } else {

            lastFilter = currentFilter;
            enableButtons();
            Intent filterIntent = new Intent(MainActivity.this, Preview.class);
            filterIntent.putExtra("file_cap", path);
            filterIntent.putExtra("flag", shapeMode);
            filterIntent.putExtra("rotation", deviceOrientation);
            filterIntent.putExtra("cameraId", cameraController.cameraId);
            startActivity(filterIntent);
            finish();
        }
    }


    /**
     * The file gets a random UUID name under "selfie camera" on external storage. When it can't
     * be written, the camera stays, with a message, and its preview starts again; otherwise
     * openPreview runs with its path.
     */
    private void saveBitmap(Bitmap bitmap) {
        String file_path = null;

        lastPhotoName = UUID.randomUUID().toString();
        // The folder sits directly under the external storage root. The result of mkdirs is not
        // checked; if the folder is missing, opening the file throws FileNotFoundException below.
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + "selfie camera" + File.separator;
        new File(dirPath).mkdirs();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            // The name is the UUID plus ".jpg", so each save creates a new file instead of
            // overwriting one.
            file_path = dirPath + lastPhotoName + ".jpg";
            File file = new File(file_path);
            FileOutputStream fOut = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fOut);
            try {
                Log.i("save bitmap.......", "is....: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                // Re-encodes the decoded bitmap as JPEG at quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }catch (NullPointerException e)
            {

            }
            finally
            {
                // The stream is closed even if writing fails.
                bos.close();
            }
            // Asks the media scanner to index the new file so other apps can find it; nothing is
            // done when the scan completes.
            MediaScannerConnection.scanFile(this, new String[]{file_path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        } catch (FileNotFoundException e) {
            // A null path tells the check below that saving failed.
            file_path = null;
        } catch (IOException e) {
            file_path = null;
        }

        if (file_path == null) {
            Toast.makeText(this, "Image could not be saved.", Toast.LENGTH_SHORT).show();
            timerRunning = false;
            enableButtons();
            // takePicture stopped the camera's preview.
            cameraController.release();
            cameraController.refresh();
            return;
        }
        openPreview(file_path);
    }

    /**
     * Disables the eight buttons that could start another action while a capture is pending; the
     * hide button is not among them.
     */
    public void disableButtons() {

        switchCameraButton.setEnabled(false);
        captureButton.setEnabled(false);
        timerButton.setEnabled(false);
        rectangleButton.setEnabled(false);
        squareButton.setEnabled(false);
        randomButton.setEnabled(false);
        filterButton.setEnabled(false);
        galleryButton.setEnabled(false);
    }

    /**
     * Re-enables the same eight buttons that disableButtons turns off.
     */
    public void enableButtons() {

        switchCameraButton.setEnabled(true);
        captureButton.setEnabled(true);
        timerButton.setEnabled(true);
        rectangleButton.setEnabled(true);
        squareButton.setEnabled(true);
        randomButton.setEnabled(true);
        filterButton.setEnabled(true);
        galleryButton.setEnabled(true);
    }

    /**
     * Index 0 is checked in onCreate and index 1 in takePicture.
     */
    String permissions[] = { Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE };

    int permissionRequestCode = 200;

    /**
     * On Android 6.0 and newer it asks whether the permission has been granted; on older versions
     * permissions are granted at install, so it returns true.
     */
    private boolean hasPermission(String permission) {
        if (needsRuntimePermissions()) {
            return(ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
        }

        return(true);
    }

    private boolean needsRuntimePermissions() {
        // LOLLIPOP_MR1 is API level 22, so this is true from API 23 (Android 6.0) on.
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Answers both requests made by this class. An empty grantResults, which happens when the
     * request is interrupted, counts as refused, and refusing either permission finishes the
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case 110:

                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Saves the picture held since takePicture asked for storage access (code
                    // 110).
                    saveBitmap(capturedBitmap);

                }
                else
                {
                    finish();
                }
                break;

            // The camera request from onCreate; when it is granted nothing more is needed here,
            // since onResume opens the camera.
            case 111:

                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                }
                else
                {
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
