/*
 * Shows a share screen for one image whose URI arrives as the launching intent's data, and lets
 * the user send it to a chooser or to two fixed apps, mark it as kept, rate or share this app, or
 * open store pages. While online it runs a ViewFlipper slideshow that advances every 5 seconds and
 * on horizontal flings, and AppListTask fetches a promoted-app list through ServiceHandler using a
 * string from getData, parses it into static lists and then starts IconLoadTask to download the
 * icons. On creation the image is scanned so that sharedImageUri receives the media-store URI used
 * by sharing on API 23 and later. If the user leaves without marking the image saved, onDestroy
 * removes its media-store entry, or the file itself on old versions, and requests a rescan.
 */
package top.app.selfiecamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import safe.data.app.getData;

import unnamed.AppStoreHelper;
import unnamed.MoreAppsAdapter;
import unnamed.ServiceHandler;

public class Photoshare extends Activity
{

	protected static final String className = Photoshare.class.getSimpleName();


	ImageView instagramButton, facebookButton,shareButton,saveButton;
	LinearLayout imageRow4,imageRow5,imageRow6;
	CircleImageView addImage1, addImage2, addImage3, addImage4,addImage5,addImage6;
	TextView addText1,addText2,addText3,addText4,addText5,addText6;
	Context context;
	/**
	 * Stays null until the scan callback started by scanSharedImage runs; the API 23 and later
	 * branches of shareImage and shareToInstagram send this value, the older branches send
	 * imageUri.
	 */
	public Uri sharedImageUri = null;
	public String shareTitle = null;
	private LayoutInflater inflater;
	String packageName = null;
	DisplayMetrics metrics;
	private int sdkVersion;
	/**
	 * Static lists, kept in step by index, that AppListTask replaces and that maddClick,
	 * showMoreApp and IconLoadTask read; being static they outlive this screen, so a later
	 * instance sees the previous lists until its own AppListTask replaces them.
	 */
	public static ArrayList<String> appNames = new ArrayList<String>();
	public static ArrayList<String> iconUrls = new ArrayList<String>();
	public static ArrayList<String> packageNames = new ArrayList<String>();
	/**
	 * Delay in milliseconds for the runnable posted when the native call's result is the text not
	 * same.
	 */
	private  static int retryDelayMs=3000;
	/**
	 * Sized from iconUrls when the class loads; IconLoadTask swaps in a whole new array from its
	 * worker thread, and volatile makes that swap visible to the main thread.
	 */
	public static volatile Bitmap[] iconBitmaps = new Bitmap[iconUrls.size()];
	String nativeResult;
	public static Context sContext;
	/**
	 * Set only by saveImage; it picks the result code in onBackPressed and stops onDestroy from
	 * removing the image.
	 */
	public Boolean imageSaved = false;
	public Uri imageUri = null;
	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector = null;
	Handler handler = new Handler();
	/**
	 * Hold the child index shown just before the last forward or backward move.
	 */
	int nextIndex,prevIndex;
	getData dataHelper;
	String responseJson;
	int defaultSize = 400;

	/**
	 * Opens the store page of the app in the clicked slot, first as a market: URI and, when no
	 * activity handles that, as the same package on the web store page.
	 */
	public void maddClick(View v){
		int location=0;
		
		// Image7 to Image12 map to indices 0 to 5 of packageNames. Any other view falls back to
		// index 0. A slot whose app is not in the list yet opens nothing.
		if(v.getId() == R.id.Image7){
			location=0;
		}else if (v.getId() == R.id.Image8) {
			location=1;
		}else if (v.getId() == R.id.Image9) {
			location=2;
		}else if (v.getId() == R.id.Image10) {
			location=3;
		}else if (v.getId() == R.id.Image11) {
			location=4;
		}else if (v.getId() == R.id.Image12) {
			location=5;
		}
		if (location >= packageNames.size()) {
			return;
		}

		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageNames.get(location).toString())));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="+packageNames.get(location).toString())));
		}

	}

	/**
	 * AppListTask starts before the addText and addImage fields are assigned below; this works
	 * because its onPostExecute runs on the main thread, which can only happen after onCreate
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photoshare_activity);

		metrics = new DisplayMetrics();
		// Static so AppListTask and rate() can reach a context. The application's, so that no
		// destroyed screen is kept.
		sContext=getApplicationContext();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		flipper = findViewById(R.id.flipper);
		// Fed every touch by dispatchTouchEvent, so flings work over the whole screen.
		gestureDetector = new GestureDetector(new FlingGestureListener());

		// Offline, neither the slideshow nor the app list starts, so the six slots keep their
		// layout content.
		if(isNetworkAvailable() == true){
			startSlideshow();
			try {

				getData temp = new getData();
				dataHelper = new getData();
				// The result is later sent as the first argument of makeServiceCall.
				nativeResult =dataHelper.invokeMemberFuncFromNative(temp);

				// When the result is the text not same, AppListTask is not started in this
				// instance; any other result starts it.
				if(nativeResult.toString().matches("not same")){
					// Delay some time if unable to retrive strings from native
					new Handler().postDelayed(
							new Runnable() {
								@Override
								public void run(){
								}
							}, retryDelayMs);

				}else{

					new AppListTask().execute();
				}

			} catch (Exception e) {
				// An exception from the native call or from starting the task is shown as a toast,
				// and the rest of onCreate still runs.
				Toast.makeText(Photoshare.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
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
		
		
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		packageName = getApplicationContext().getPackageName().toString();
		shareButton = findViewById(R.id.sharebtn);
		saveButton = findViewById(R.id.savebtn);
		instagramButton = findViewById(R.id.instagram_btn);
		facebookButton = findViewById(R.id.fb_btn);
		shareTitle = getString(R.string.app_name).toString();
		context = this;
		// The image to share comes only from the intent's data URI.
		imageUri = getIntent().getData();
		if (imageUri == null)
		{
			Log.e("wrong Uri:", "Please send the image uri.");
			// finish() does not leave onCreate, so the listeners below are still attached;
			// onDestroy then finds a null imageUri and removes nothing.
			finish();
		}
		else
		{
			// Starts the scan whose callback fills sharedImageUri.
			scanSharedImage();
		}

		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareImage();
			}
		});

		instagramButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareToInstagram();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveImage();
			}
		});

		facebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				shareToFacebook();
			}
		});
	}


	/**
	 * Called only when a network is available; inflater and the three rows are set up here and
	 * nowhere else.
	 */
	void startSlideshow()
	{
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initSlideViews();
		// The first automatic slide comes after 5 s. autoSlideTask then reposts itself every 5 s
		// on the same handler, until onDestroy removes it.
		handler.postDelayed(autoSlideTask, 5000);
	}


	/**
	 * Moves forward with the same animations as a leftward fling, then reposts itself on handler.
	 */
	private Runnable autoSlideTask = new Runnable()
	{
		public void run()
		{
			nextIndex = flipper.getDisplayedChild();
			flipper.setInAnimation(slideInFromRight());
			flipper.setOutAnimation(slideOutToLeft());
			flipper.showNext();
			handler.postDelayed(this, 5000);
		}  
	};

	/**
	 * Makes initSlideViews run its body once per instance, however often startSlideshow is called.
	 */
	public boolean firstRun = true;

	void initSlideViews()
	{
		if (firstRun)
		{
			firstRun = false;

			imageRow4 = findViewById(R.id.Image4);
			imageRow5 = findViewById(R.id.Image5);
			imageRow6 = findViewById(R.id.Image6);

			onSlidesReady();
		}
	} 

	private void onSlidesReady()
	{

		
	}

	/**
	 * Starts one parent width to the right and ends in place, over 500 ms with speed rising toward
	 * the end; the other three builders differ only in direction.
	 */
	private Animation slideInFromRight()
	{
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation slideOutToLeft()
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation slideInFromLeft()
	{
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation slideOutToRight()
	{
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Every touch goes to the gesture detector before normal dispatch, and its result is ignored,
	 * so child views still get every event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * A fling counts only when vertical drift is at most 250 px, horizontal travel exceeds 120 px
	 * and horizontal speed exceeds 200 px/s. For example a start at x=500 and end at x=300 is a
	 * 200 px leftward move and shows the next child. Every path returns false, so the fling is
	 * never reported as consumed.
	 */
	class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private static final int MIN_DISTANCE = 120;

		@Override
		@SuppressLint("LongLogTag")
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try
			{
				float yDiff = Math.abs(e1.getY() - e2.getY());
				if (yDiff > 250)
				{
					return false;
				}

				if (e1.getX() - e2.getX() > MIN_DISTANCE && Math.abs(velocityX) > 200)
				{
					nextIndex = flipper.getDisplayedChild();
					flipper.setInAnimation(slideInFromRight());
					flipper.setOutAnimation(slideOutToLeft());
					flipper.showNext();
				}
				else 
					if (e2.getX() - e1.getX() > MIN_DISTANCE && Math.abs(velocityX) > 200)
					{
						prevIndex = flipper.getDisplayedChild();
						flipper.setInAnimation(slideInFromLeft());
						flipper.setOutAnimation(slideOutToRight());
						flipper.showPrevious();
					}
			}
			catch (Exception e)
			{
				Log.w("HorizontalSLidingGridImages", new StringBuilder(String.valueOf(Photoshare.class.getSimpleName())).append(": ").append("onFling(): unexpected exception, gesture ignored: ").toString(), e);
			}
			return false;
		}
	}

	/**
	 * True only when there is an active network and it reports itself connected.
	 */
	protected boolean isNetworkAvailable() {
		ConnectivityManager cm =
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Sends imageUri straight to one fixed package; when that package is absent nothing happens
	 * and no message is shown.
	 */
	private void shareToFacebook()
	{
		if(isFacebookInstalled())
		{
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			intent.setPackage("com.facebook.katana");
			startActivity(intent);
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * leaves state false.
	 */
	private boolean isFacebookInstalled()
	{
		boolean state = false;
		try
		{
			getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			state = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}
		return state;
	}

	/**
	 * On API 23 and later the scanned media-store URI is sent with a read grant; older versions
	 * send the intent's URI as it came. The app name goes in as both sms_body and subject.
	 */
	private void shareImage()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			if (shareTitle != null)
			{
				shareIntent.putExtra("sms_body", shareTitle);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			}
			shareIntent.setType("image/png");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_STREAM, sharedImageUri);

			startActivity(Intent.createChooser(shareIntent, "Share image by..."));
		}
		else
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			if (shareTitle != null)
			{
				shareIntent.putExtra("sms_body", shareTitle);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			}
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			startActivity(Intent.createChooser(shareIntent, "Share image by..."));
		}
	}


	/**
	 * Only sets the flag and shows a toast; the first press with an image reports success, every
	 * later press reports it already present.
	 */
	private void saveImage()
	{
		if (imageUri != null && !imageSaved)
		{
			Toast.makeText(getApplicationContext(), "Image Saved successfully.", Toast.LENGTH_SHORT).show();
			imageSaved = true;
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Image already present in SD card.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Used by scanSharedImage to turn the intent's URI into a file path for the media scanner.
	 */
	private String getRealPath(Uri uri)
	{
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor == null)
		{
			return uri.getPath();
		}
		else
		{
			// The first row's DATA column. A null cursor, no row or no such column falls back to
			// the URI's own path, which suits file: URIs.
			int column = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
			String realPath = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : uri.getPath();
			cursor.close();
			return realPath;
		}
	}

	/**
	 * Same split by API level as shareImage, aimed at one fixed package, with a toast when it is
	 * not installed.
	 */
	private void shareToInstagram()
	{
		if(isInstagramInstalled())
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, sharedImageUri);
				intent.setPackage("com.instagram.android");
				startActivity(intent);
			}
			else
			{
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				intent.setPackage("com.instagram.android");
				startActivity(intent);
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Instagram is not installed in device.", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isInstagramInstalled()
	{
		boolean state = false;
		try
		{
			getPackageManager().getApplicationInfo("com.instagram.android", 0);
			state = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}
		return state;
	}

	/**
	 * The result is set before super.onBackPressed so the caller receives it: RESULT_OK only after
	 * saveImage, otherwise RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed()
	{
		Intent returnIntent = new Intent();
		if (imageSaved)
		{
			setResult(RESULT_OK, returnIntent);
		}
		else
		{
			setResult(RESULT_CANCELED, returnIntent);
		}
		super.onBackPressed();
		finish();
		System.gc();
	}

	/**
	 * Cleanup runs only for an image never marked saved; any exception is printed and the callback
	 * removal below still happens.
	 */
	@Override
	protected void onDestroy()
	{
		if (!imageSaved)
		{
			try
			{
				if (imageUri != null)
				{
					File file = new File(imageUri.getPath());
					if (file.exists())
					{
						// From API 11 the entry is removed through MediaStore.Files; before that
						// the file is deleted directly.
						if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
						{
							deleteMediaEntry(getApplicationContext().getContentResolver(), file);
						}
						else
						{
							file.delete();
						}
					}

					// The scan is made with deleteAfterScan set, so an entry the scanner creates
					// again for this path is deleted in its callback.
					if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					{
						scanMediaFile(imageUri.getPath(), true);
					}

					// Before API 18 the whole external storage is announced as mounted; from API
					// 18 only this file is announced.
					if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2)
					{
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent.setData(Uri.fromFile(new File(imageUri.getPath().toString())));
						sendBroadcast(intent);
					}
				}
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Stops the 5-second repost so autoSlideTask does not run after this screen is gone.
		handler.removeCallbacks(autoSlideTask);
		super.onDestroy();
	}

	/**
	 * scanFile returns at once; the listener runs later on the scanner's thread and deletes the
	 * returned entry only when asked and when the scan produced a URI.
	 */
	private void scanMediaFile(String path, final boolean deleteAfterScan)
	{
		try
		{
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { path }, null,
					new MediaScannerConnection.OnScanCompletedListener()
			{

				@Override
				public void onScanCompleted(String path, Uri uri)
				{
					if (deleteAfterScan && uri != null)
					{
						getApplicationContext().getContentResolver().delete(uri, null, null);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The canonical path is tried first; if no row matched and the absolute path differs, for
	 * example because the path passes through a symbolic link, the absolute path is tried as well.
	 */
	@SuppressLint("NewApi")
	public void deleteMediaEntry(ContentResolver resolver, File dataFile)
	{
		// Being extra-safe, check the MediaStore entry URI matches the
		// data element to avoid accidentally deleting any entry except
		// the one specified.
		String filePath;
		try
		{
			filePath = dataFile.getCanonicalPath();
		}
		catch (IOException e)
		{ 
			filePath = dataFile.getAbsolutePath();
		}

		Uri filesUri = MediaStore.Files.getContentUri("external");
		String dataPath = MediaStore.Files.FileColumns.DATA;
		int rows = resolver.delete(filesUri,  dataPath + "=?", new String[] { filePath });

		if (rows == 0 && !dataFile.getAbsolutePath().equals(filePath))
		{
			rows = resolver.delete(filesUri,  dataPath + "=?", new String[] { dataFile.getAbsolutePath() });
		}
	}

	/**
	 * AppStoreHelper decides which store scheme is used; the package name is lowercased in both
	 * cases.
	 */
	public void rate(View v){
		Intent intent = new Intent(Intent.ACTION_VIEW);

		if(AppStoreHelper.isAmazonStore(sContext)){
			intent.setData(Uri.parse("amzn://apps/android?p=" +getPackageName().toLowerCase()));
		}else{
			intent.setData(Uri.parse("market://details?id="+ getPackageName().toLowerCase()));
		}
		startActivity(intent);
	}

	/**
	 * Shares a plain-text link to this app's web store page through a chooser.
	 */
	public void share(View v){

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,""+getString(R.string.app_name));
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT," https://play.google.com/store/apps/details?id="+getPackageName().toLowerCase());
		startActivity(Intent.createChooser(shareIntent, "Share link!"));

	}

	/**
	 * The grid is shown only when the icon array is non-empty and as long as packageNames; before
	 * IconLoadTask has replaced the array, its length is that of iconUrls at class load, 0 on a
	 * fresh start, so the toast appears instead.
	 */
	public void showMoreApp(View v){

		final MaterialDialog dialog = new MaterialDialog.Builder(context).backgroundColor(android.R.color.transparent).customView(R.layout.more_app, false).build();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		GridView gridview = dialog.getCustomView().findViewById(R.id.gridView1);
		gridview.setSelection(1);

		RelativeLayout footer = dialog.getCustomView().findViewById(R.id.footer);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if(iconBitmaps.length >0 && iconBitmaps.length == packageNames.size()){
			gridview.setAdapter(new MoreAppsAdapter(this,appNames,iconBitmaps,packageNames));
			dialog.show();
		}else{
			Toast.makeText(this, "Sorry,check your connection  !",Toast.LENGTH_LONG).show();
			
		}
	}


	/**
	 * The scan callback runs on the scanner's thread and writes sharedImageUri there; until it
	 * runs the field keeps its previous value.
	 */
	public 	void scanSharedImage(){
		if(imageUri != null){
			File imageFile = new File(getRealPath(imageUri));
			MediaScannerConnection.scanFile(context, new String[]{imageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

				@Override
				public void onScanCompleted(String path, Uri uri) {
					System.out.println("------------------------------->"+uri);
					sharedImageUri = uri;
				}
			});
		}}
	
	
	//ICon loading task
	class IconLoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * One slot per URL in iconUrls, which AppListTask has filled before it makes this task.
		 */
		URL urls[] = new URL[iconUrls.size()];

		/**
		 * Runs on the main thread; a MalformedURLException ends the loop, leaving that slot and
		 * later ones null, which doInBackground treats as the end of the list.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				for (int i = 0; i < iconUrls.size(); i++) {
					urls[i] = new URL(iconUrls.get(i).toString());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

		
			// Sized from iconUrls before any download. An IOException, or a URL that onPreExecute
			// could not make, ends the loop at that icon, leaving that slot and all later ones null
			// rather than shortening the array. The array is published once the loop is done.
			Bitmap[] icons = new Bitmap[iconUrls.size()];
			try {
				for (int i = 0; i < iconUrls.size() && urls[i] != null; i++) {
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
		 * Fills the six round images from indices 0 to 5; a null entry clears that image.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			addImage1.setImageBitmap(iconBitmaps[0]);
			addImage2.setImageBitmap(iconBitmaps[1]);
			addImage3.setImageBitmap(iconBitmaps[2]);
			addImage4.setImageBitmap(iconBitmaps[3]);
			addImage5.setImageBitmap(iconBitmaps[4]);
			addImage6.setImageBitmap(iconBitmaps[5]);
		}
	}




	/**
	 * Fetches the promoted-app list on a worker thread into responseJson, then parses it on the
	 * main thread and starts IconLoadTask.
	 */
	class AppListTask extends AsyncTask<Void, Void, Void> {



		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();

		}



		@Override
		protected Void doInBackground(Void... params) {

			ServiceHandler ser = new ServiceHandler();
			// The raw reply, or null, is kept in the activity's responseJson field for
			// onPostExecute.
			responseJson = ser.makeServiceCall(""+nativeResult,2,""+sContext.getPackageName());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A null reply leaves the static lists as they were and shows a connection toast.
			if (responseJson != null) {

				// New lists replace the static ones rather than clearing them, so any object
				// holding an earlier list keeps its old contents.
				appNames = new ArrayList<String>();
				iconUrls = new ArrayList<String>();
				packageNames = new ArrayList<String>();

				try {
					// Only a reply that is not a JSON object reaches the toast below; errors
					// inside the inner block, such as a missing key or fewer than six names when
					// the labels are set, are caught silently there.
					JSONObject jsonObj = new JSONObject(responseJson);
					try {
						JSONObject data = jsonObj.getJSONObject("data1");
						// Getting array of apps
						JSONArray appList = data.getJSONArray("app_list_icon");
						// Expects data1.app_list_icon to be an array of objects with app_name,
						// package_name and photo_ad_icon_url, appended in the same order to the
						// three lists.
						for (int i = 0; i < appList.length(); i++) {
							JSONObject app = appList.getJSONObject(i);

							appNames.add(""+app.getString("app_name"));
							packageNames.add(""+app.getString("package_name"));
							iconUrls.add(""+app.getString("photo_ad_icon_url"));
						}

						// The network is checked again, and the labels and icon download happen
						// only for a non-empty list.
						if(isNetworkAvailable() && packageNames.size() != 0 ){
							if( appNames != null){
								addText1.setText(appNames.get(0).toString());
								addText2.setText(appNames.get(1).toString());
								addText3.setText(appNames.get(2).toString());
								addText4.setText(appNames.get(3).toString());
								addText5.setText(appNames.get(4).toString());
								addText6.setText(appNames.get(5).toString());
							}

							// icon loading background task
							new IconLoadTask().execute();
						}
					} catch (Exception e) {
					}

				} catch (JSONException e) {
					Toast.makeText(
							getApplicationContext(),
							"Faild to connect server ! " + e, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Connection problem !\nchack your internet connection", Toast.LENGTH_SHORT)
						.show();
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
		}
	}


}
