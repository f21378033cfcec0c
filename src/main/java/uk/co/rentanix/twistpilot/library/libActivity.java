/*
 * Hosts a native game inside an Android activity and connects it to Java services. Lifecycle
 * callbacks keep the screen in portrait, create the GL surface view only once the window gains
 * focus, and start or stop a half-second timer that refreshes that view's UI and measures elapsed
 * time. Static methods called from native code reach the current activity through activity_ and
 * forward audio, purchase and online requests to helper objects built in onCreate. Data crosses to
 * native as arrays: file and asset bytes go in through nativeIFStream, saves pull bytes out
 * through nativeOFStreamSize and nativeOFStreamRead, and decoded images go in as pixel ints. UI
 * work requested from other threads is posted to the UI thread, and alert choices are posted back
 * to the render thread.
 */
package uk.co.rentanix.twistpilot.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.burstly.lib.BurstlySdk;
import com.burstly.lib.downloadtracker.DownloadTrackingManager;
import com.burstly.lib.util.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class libActivity extends Activity
{
    private final static String TAG = "twistPilotLibrary";
    
    /**
     * Set in onCreate to the newest instance; most static methods below dereference it without a
     * check, so they throw a NullPointerException if called before any onCreate.
     */
    private static libActivity activity_ = null;
    
    /**
     * -1 means no orientation is forced; the lifecycle callbacks re-request it only when it is
     * zero or more.
     */
    private static int requiredScreenOrientation_ = -1;

    /**
     * Null until the window first gains focus and again after onDestroy; callers below check for
     * null before using it.
     */
    static EngineGLSurfaceView GLView_ = null;
    
    private static boolean launchMoreGames_ = false;
    private static boolean launchSpecificGame_ = false;
    private static String launchSpecificGameName_ = null;
    
    static AudioSystem audioSystem_ = null;
    public static PurchaseManager purchaseManager_ = null;
    static OnlineManager onlineManager_ = null;
    static WebView webView_ = null;
    /**
     * Full-screen overlay stacked above the GL view; the web view and progress wheel are added to
     * it, and both requests do nothing while it is null.
     */
    static RelativeLayout matchParentLayout_ = null;
    private static ProgressBar progressBar_ = null;

    public native void    	   nativeDone(); //Call to finish the native activity
    private native void    	   nativePassFlags(String extraFlags);
    private native boolean	   nativeHandleBack();
    private native boolean	   nativeHandleMenu();

    /**
     * Java-to-native stream: the whole file or asset content is passed in one array, with size
     * equal to its length.
     */
    public static native void  nativeIFStream(byte[] data,int size);
    /**
     * A save asks for this length first, then passes an array of exactly that size to
     * nativeOFStreamRead to be filled.
     */
    public static native int   nativeOFStreamSize();
    public static native void  nativeOFStreamRead(byte[] data);

    
    /**
     * Receives w*h pixel ints for a decoded image, row by row, along with its width and height.
     */
    public static native void nativeTextureData(int[] array, int width, int height);
    /**
     * Receives 0, 1 or 2 for the negative, neutral or positive alert button.
     */
    private static native void nativeHandleAlertOption(int option);

    // Load the .so
    static
    {
        // Runs when the class is first loaded, so the native methods above are bound before any of
        // them is called.
        System.loadLibrary("twistpilot_library");
    }
    
    private long	 lastTimeCount_; //The time the last frame started
    /**
     * Seconds as a float, derived from millisecond differences in update().
     */
    protected float  timePassed_; //The time passed since the last frame started

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate " + this.getIntent() + " this=" + this);
        super.onCreate(savedInstanceState);
                
        activity_ = this;
    				
        // Created later in createGLViewIfNeeded, called from onWindowFocusChanged when focus is
        // gained.
        GLView_ = null; //Will be created when the window gains focus
                
        lastTimeCount_ = System.currentTimeMillis();
        
        Bundle extras = getIntent().getExtras();        
        // Native code always receives a string: empty when there are no extras or the key is
        // missing.
        String extraFlags = "";
        
        if (extras != null)
        {
        	extraFlags = extras.getString("TWISTPILOT_ANDROID_FLAGS", extraFlags);
        }
        nativePassFlags(extraFlags);

        // Always portrait
        requiredScreenOrientation_ = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Always true here because portrait was assigned just above; the same guard is repeated in
        // the other callbacks.
        if (requiredScreenOrientation_ >= 0)
        	setRequestedOrientation(requiredScreenOrientation_);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

       	
        audioSystem_ = new AudioSystem(this, this);
        
        purchaseManager_ = new PurchaseManager(this, this);

        onlineManager_ = new OnlineManager(this, this);
       
        BurstlySdk.init(this);
        
		// Get web view's user-agent
		Utils.getUserAgentString(this);
        
		// Send Download Tracking request (if needed)
		DownloadTrackingManager dtManager = new DownloadTrackingManager();
		dtManager.sendDTRequestIfNeeded(this);
                
    }  
    
    @Override
	public void onConfigurationChanged(Configuration conf) 
	{
		Log.i(TAG, "onConfigurationChanged " + conf.orientation);
		
		super.onConfigurationChanged(conf);
	}    
    
    @Override
    public void onNewIntent(Intent intent)
    { //Can happen when user clicks on notification, etc.
        Log.i(TAG, "OnNewIntent " + intent);

    	super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one; the flags are read
        // only in onCreate and are not passed to native again.
        setIntent(intent);
    }
  
    // Timer
	public void startTimer()
	{  	
   		// Removing first keeps at most one pending tick, so calling startTimer twice does not
   		// double the rate.
   		updateTimeHandler_.removeCallbacks(mUpdateTimeTask);
   		updateTimeHandler_.postDelayed(mUpdateTimeTask, 500);
	}
    
	public void stopTimer()
	{  	
   		updateTimeHandler_.removeCallbacks(mUpdateTimeTask);
	}
    
	public void update()
	{
        long newTimeCount = System.currentTimeMillis();
        // Example: ticks at 1000 ms and 1500 ms give (1500 - 1000) / 1000.0 = 0.5 seconds.
        timePassed_ = (newTimeCount - lastTimeCount_)/1000.0f;
        lastTimeCount_ = newTimeCount;						                    		
	}
    
    private Handler updateTimeHandler_ = new Handler();        
    /**
     * Re-posts itself on each run, so it repeats every 500 ms until stopTimer removes it; update()
     * then records the time since the previous tick.
     */
    private Runnable mUpdateTimeTask = new Runnable() 
    {
		public void run() 
		{
			if (GLView_!=null)
				GLView_.updateUI();
	        updateTimeHandler_.postDelayed(this, 500);
	        update();
		}
    };	
    
	void createGLViewIfNeeded()
	{	
		if (GLView_ == null)
		{	
	 		GLView_= new EngineGLSurfaceView(this, this);
	 		GLView_.setZOrderOnTop(false);
	 		// setContentView replaces the window content with the GL view, and addContentView
	 		// below layers the overlay above it rather than replacing it.
	 		setContentView(GLView_); //Set the view to the GL surface
	 		
	 		matchParentLayout_ = new RelativeLayout(activity_);
			RelativeLayout.LayoutParams overlayLayoutParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			matchParentLayout_.setLayoutParams(overlayLayoutParams);
			activity_.getWindow().addContentView(matchParentLayout_, overlayLayoutParams);
		}
	}
	
    @Override
    protected void onStart()
    {
        Log.i(TAG, "onStart");
        super.onStart();
        
	}

    @Override
    protected void onStop()
    {
        Log.i(TAG, "onStop");
	
        super.onStop();
        
    }
    
    @Override
    protected void onRestart()
    {
        Log.i(TAG, "onRestart");
        super.onRestart();
 
        if (requiredScreenOrientation_ >= 0)
        	setRequestedOrientation(requiredScreenOrientation_);
        		
    }    
    
    @Override
    protected void onPause()
    {
        Log.i(TAG, "onPause");
        
        if (requiredScreenOrientation_ >= 0)
        	setRequestedOrientation(requiredScreenOrientation_);
        
        super.onPause();
                
        // The timer is stopped before the GL view pauses, so no further updateUI call is posted
        // while paused.
        stopTimer(); 
        
        if (GLView_!=null)
        	GLView_.onPause();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {      
        Log.i(TAG, "onWindowFocusChanged " + hasFocus);
    	super.onWindowFocusChanged(hasFocus);    	 
    	    	    	            
    	// Gaining focus creates the view if needed, resumes it and starts the timer; losing focus
    	// reverses both steps, so the timer and rendering run only while focused.
    	if (hasFocus)
    	{        
            if (requiredScreenOrientation_ >= 0)
                 setRequestedOrientation(requiredScreenOrientation_);
             
             createGLViewIfNeeded();
             
 			 if (GLView_!=null)
				 GLView_.onResume(); 			    	
			 
			 startTimer(); 		 
	    }
	    else
    	{ 		     
			stopTimer(); 
			
			if (GLView_!=null)
				GLView_.onPause(); 			    	
    	} 
    }
    
    @Override
    protected void onResume()
    {
        Log.i(TAG, "onResume ");
        super.onResume();
                
        if (requiredScreenOrientation_ >= 0)
        	setRequestedOrientation(requiredScreenOrientation_);
        
    }    

    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "onDestroy");

        // Native code is told to finish before the purchase and online helpers are closed.
        nativeDone();

		GLView_ = null; //Prevent creating a GLView further

        if (purchaseManager_!=null)
        	purchaseManager_.close();
        
        if (onlineManager_!=null)	
        	onlineManager_.close();      

        super.onDestroy();               
        
    }    

    /**
     * queueEvent runs the task on the GL rendering thread; with no GL view the task is dropped
     * without running.
     */
    public void runOnRenderThread(Runnable r)
    {
        if (GLView_!=null)
        	GLView_.queueEvent(r);        
    }
    
    @Override
    public void onBackPressed() 
    {
        // If the game handles the back key, it's natives job to call finish
        if (!nativeHandleBack())
            finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// The native code either handles back or menu, not both, so we hide the menu
    	// if the game handles the back button
    	return !nativeHandleMenu();
    }   
    
    public static void systemUILowProfile(boolean dim)
    {
    	if (GLView_ != null)
    		GLView_.setDimUI(dim);
    }
    
    public static boolean musicPlay(String filename, boolean looping)  
    {	
    	Log.i(TAG, "musicPlay");

    	// audioSystem_ is used without a null check, unlike the purchase and online managers
    	// below.
    	return audioSystem_.musicPlay(filename,looping);    	
    }
    
    public static void musicPause()  
    {
    	Log.i(TAG, "musicPause");

    	audioSystem_.musicPause();    	
    }
    
    public static void musicResume()  
    {
    	audioSystem_.musicResume();    	
    }
    
    public static void musicStop()  
    {
    	Log.i(TAG, "musicStop");

    	audioSystem_.musicStop();    	    	
    }
    
    public static void musicVolume(float vol)  
    { 
    	Log.i(TAG, "musicVolume");

    	audioSystem_.musicVolume(vol);    	
    }
    
    public static int soundLoad(String filename)  
    {
    	return audioSystem_.soundLoad(filename);    	
    }
        
    public static int soundPlay(int soundId,float vol, float pitch)  
    {
    	return audioSystem_.soundPlay(soundId, vol, pitch); 
    }
       
    public static boolean openAsset(String filename)
    {
        Log.v(TAG,"Open_asset " + filename + "\n");
        
    	// Reads from the packaged assets, not from the app's private files.
    	AssetManager am = activity_.getAssets();
        try 
		{
			InputStream is = am.open(filename);
			
			// The buffer is sized from available() and filled completely before the bytes are
			// handed to native. An IOException, also for a stream that ends early, gives false.
			int size = is.available();

			Log.v(TAG,"Assets size = " + size);
			
			byte[] buffer = new byte[size];
			
			new DataInputStream(is).readFully(buffer);
			is.close();

	        nativeIFStream(buffer,size);
			
		} 
		catch (IOException e) 
		{
			Log.v(TAG,"openAsset fail " + filename);
			return false;
		}                
        
		return true;
    }
    
    public static boolean openPlayerDataAsset(String filename)
    {    	
        Log.v(TAG,"openPlayerDataAsset " + filename + "\n");
                
        try 
	    {
			// Opens a file in the app's private files directory; a missing file raises
			// FileNotFoundException, an IOException, so the method returns false.
			FileInputStream is = activity_.openFileInput(filename);
			
			int size = is.available();

			byte[] buffer = new byte[size];
			
			new DataInputStream(is).readFully(buffer);
			is.close();

	        nativeIFStream(buffer,size);
			
		} 
		catch (IOException e) 
		{
			return false;
		}                                        
        
		return true;
    }
    
    public static boolean savePlayerDataAsset(String filename)
    {
        Log.v(TAG,"savePlayerDataAsset " + filename + "\n");
        
        try 
		{			
			int size = nativeOFStreamSize();
			
			// With a size of zero nothing is written, any existing file stays unchanged, and true
			// is still returned.
			if (size>0)
			{
				byte[] array = new byte[size];
				
				nativeOFStreamRead(array);
				
				// MODE_PRIVATE replaces any earlier content of the file rather than appending.
				FileOutputStream os = activity_.openFileOutput(filename, Context.MODE_PRIVATE);
				
				// The finally block closes the stream even when writing fails; that IOException
				// still reaches the outer catch and gives false.
				try
				{
					os.write(array);
					os.flush();
				}
				finally
				{
					os.close();
				}
			}				
			
		} 
		catch (IOException e) 
		{
			Log.v(TAG,"savePlayerDataAsset fail");
			return false;
		}
        		        
        return true;
    }
    
    public static boolean renamePlayerDataAsset(String filenameOld,String filenameNew)
    {    
    	Log.v(TAG, "renamePlayerDataAsset " + filenameOld + " " + filenameNew);
    	    	    	
    	// These are plain File paths, resolved as given rather than inside the private files
    	// directory used by openFileInput and openFileOutput.
    	File fileOld = new File(filenameOld);
    	fileOld.setWritable(true);
    	
    	File fileNew = new File(filenameNew);
    	fileNew.setWritable(true);
    	
    	return fileOld.renameTo(fileNew);   	
    }
    
    public static boolean deletePlayerDataAsset(String filename)
    {
    	return activity_.deleteFile(filename);
    }

	/**
	 * Decodes compressed image bytes and passes the pixels to native; false means undecodable
	 * data, a zero-sized image, or running out of memory while decoding or allocating.
	 */
	public static boolean convertLoadedTextureToPixels(byte[] array)
	{				
		try
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(array ,0, array.length);

			// Undecodable image data
			if (bitmap == null)
				return false;
					
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			
			if (w > 0 && h > 0)
			{			
				int[] pixels = new int[w*h];
						
				// Stride equals width, so rows are packed with no gaps: a 4x2 image fills 8 ints,
				// row 1 starting at index 4.
				bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
						
				nativeTextureData(pixels,w,h);
						
				return true;
			}
		}
		catch(OutOfMemoryError e)
		{
			Log.i(TAG, "Out of memory\n");			
		}
				
		return false;
	}
    
    public static void openURL(final String url)
    {
    	activity_.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				activity_.startActivity(i);
			}
		});
    	    	    	
    }
    
    public static int getAvailableMemory()
    {
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	
    	ActivityManager activityManager = (ActivityManager) activity_.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    	activityManager.getMemoryInfo(mi);
    	// 1048576 is 1024 * 1024, so bytes become whole megabytes, rounded down: 3221225472 bytes
    	// gives 3072.
    	long availableMegs = mi.availMem / 1048576L;
    	  
    	// Caps the long at Integer.MAX_VALUE before the cast so the int cannot wrap to a negative
    	// value.
    	return (int)Math.min(Integer.MAX_VALUE,availableMegs); 
    }
    
    public static String getLanguageString()
    {
		Log.v(TAG, "User Language = " +Locale.getDefault().getLanguage());
    	// Returns the default locale's language code, such as "en"; it can be empty when the
    	// locale sets none.
    	return Locale.getDefault().getLanguage();
    }
    
    public static String getCountryString()
    {
		Log.v(TAG, "User country = " +Locale.getDefault().getCountry());
    	return Locale.getDefault().getCountry();
    }
    
    public static void startWebView(final String url,final float x1,final float y1,final float x2,final float y2)
	{
    	// An earlier WebView is ended first, so none is left behind in the layout.
    	endWebView();
    	// Posted after endWebView's task on the same UI thread queue, so the old view is removed
    	// before this one is added.
    	activity_.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Does nothing before the overlay exists. Each call makes a new WebView and keeps
				// it in webView_.
				if (matchParentLayout_ != null)
				{
					webView_ = new WebView(activity_);
							
					RelativeLayout.LayoutParams webLayoutParams =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// setMargins takes left, top, right, bottom, so x2 and y2 are insets from the
					// right and bottom edges: (10, 20, 30, 40) leaves a 10 px gap on the left and
					// 30 px on the right.
					webLayoutParams.setMargins((int)x1, (int)y1, (int)x2, (int)y2); 
							
					matchParentLayout_.addView(webView_,webLayoutParams);
							
					// The argument is a percentage, so pages open at 80% scale.
					webView_.setInitialScale(80);
					webView_.loadUrl(url);				
				}
			}
		});  
	}
	
	public static void endWebView()
	{
		activity_.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if (webView_ != null)
				{ 
					if (matchParentLayout_ != null)
						matchParentLayout_.removeView(webView_);
					
					// Destroying the removed view and nulling the field makes a repeated
					// endWebView call a no-op.
					webView_.destroy();
					webView_ = null;
				}
			}
		});    		
	}
	
	/// In-App Purchasing
    public static boolean purchaseIsSupported()
    {
    	// Reports false while the purchase manager does not exist.
    	boolean result = false; 
    	if (purchaseManager_ != null)
    		result = purchaseManager_.isPurchaseSupported();
    	return result;
    }
    
    public static void purchaseStart(String publicKey)
    {
    	if (purchaseManager_!=null)
    		purchaseManager_.start(publicKey);
    }
    
    public static void purchaseItem(String itemID)
    {
    	if (purchaseManager_!=null)
    		purchaseManager_.purchase(itemID);
    }
    
    public static void purchaseRestoreMissingPurchases()
    {
    	if (purchaseManager_!=null)
    		purchaseManager_.restoreMissingPurchases();
    }
    
    /// Online
    public static void onlineSetupLeaderboardsAchievements(String gameSecret)
    {
    	if (onlineManager_ != null)
    		onlineManager_.start("scoreloop",gameSecret);  
    }    
    
    public static boolean onlineAreLeaderboardsAchievementsSupported()
    {
    	if (onlineManager_ != null)
    		return onlineManager_.areLeaderboardsAchievementsSupported(); 
    	else
    		return false;
    }    
    
    public static boolean onlineHasUserAcceptedOnlineTerms()
    {
    	if (onlineManager_!=null)
    	{    		
    		return onlineManager_.hasUserAcceptedOnlineTerms();  
    	}
    	else
    	{
    		return false;
    	}
    }
    
    public static void onlineAskUserToAcceptOnlineTerms()
    {
    	if (onlineManager_!=null)
    	{    		    	
    		onlineManager_.askUserToAcceptOnlineTerms(false, false);
    	}    	
    }
    
    public static void onlineShowLeaderboards()
    {
    	if (onlineManager_!=null)
    		onlineManager_.showLeaderboards();
    }
    
    public static void onlineShowLeaderboard(String id)
    {
    	if (onlineManager_!=null)
    		onlineManager_.showLeaderboard(id);
    }
    
    public static void onlineSetLeaderboardScore(String id,double score)
    {
    	if (onlineManager_!=null)
    		onlineManager_.setLeaderboardScore(id,score);
    }
    
    public static void onlineShowAchievements()
    {
    	if (onlineManager_!=null)
    		onlineManager_.showAchievements();
    }
    
    public static void onlineUnlockAchievement(String id)
    {
    	if (onlineManager_!=null)
    		onlineManager_.unlockAchievement(id);
    }    
    
    //// Progress Indicator
    public static void showProgressWheel(boolean enabled)
    {
		// Both branches post to the UI thread, so layout changes happen there whatever thread
		// calls this.
		if (enabled)
		{
			activity_.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					// A wheel already shown is kept, so repeated enable calls add only one.
					if (progressBar_ == null)
					{
						if (matchParentLayout_ != null)
						{
							progressBar_ = new ProgressBar(activity_, null, android.R.attr.progressBarStyleLarge);
							progressBar_.setIndeterminate(true);
							
							// Fixed 150 x 150 pixel size, centred in the overlay.
							RelativeLayout.LayoutParams progressLayoutParams =  new RelativeLayout.LayoutParams(150, 150); // TODO: DPI
							progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							
							matchParentLayout_.addView(progressBar_, progressLayoutParams);
						}
					}
				}
			});
		}
		else
		{
			activity_.runOnUiThread(new Runnable() 
			{
				public void run() 
				{				
					if (progressBar_ != null)
					{
						if (matchParentLayout_ != null)
							matchParentLayout_.removeView(progressBar_);

						// Cleared after removal so the next enable call creates a fresh wheel.
						progressBar_ = null;
					}
				}
			});
		}
    }
	

    
     //// Toast
    public void launchToast(String string)
    {
    	// Unlike the static methods, this does not post to the UI thread; the dialog is built and
    	// shown on the caller's thread.
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);

    	// Not cancelable, so only the OK button closes the dialog.
    	alert.setMessage(string).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.cancel();
				}
		});

    	alert.show();
    }
    

    
    //// Alert
	public static void launchAlertWithThreeOptions(final String title, final String body, final String opt1, final String opt2, final String opt3)
	{
		// The dialog is built and shown on the UI thread, while the choice is reported to native
		// on the render thread.
		activity_.runOnUiThread(new Runnable() 
		{
			public void run() 
			{

				AlertDialog.Builder alert = new AlertDialog.Builder(activity_);

				alert.setTitle(title);
				alert.setMessage(body);

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, final int id) 
					{
						dialog.cancel();
							// If no GL view exists at that moment, the choice is dropped and
							// native is never told.
							activity_.runOnRenderThread(new Runnable() 
							{		  
								public void run() 
								{					
									// Which button's clicked ??
									if (id == DialogInterface.BUTTON_NEGATIVE)
									{
										nativeHandleAlertOption(0);
									}
									else if (id == DialogInterface.BUTTON_NEUTRAL)
									{
										nativeHandleAlertOption(1);
									}
									else if (id == DialogInterface.BUTTON_POSITIVE)
									{
										nativeHandleAlertOption(2);
									}							
								}
							}); 					
					}
				};

				// The option index follows argument order: opt1 gives 0, opt2 gives 1, opt3 gives
				// 2. A dialog dismissed without pressing a button reports nothing to native.
				alert.setNegativeButton(opt1, dialogClickListener).setNeutralButton(opt2, dialogClickListener).setPositiveButton(opt3, dialogClickListener);

				alert.show();
				
			}
		});				
	}    
}
