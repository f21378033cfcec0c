/*
 * GLSurfaceView renderer that forwards each GL lifecycle event, frame and touch to native methods.
 * It caps drawing at about 60 frames per second. After every frame it posts libActivity.update()
 * to the UI thread. A lost-textures flag set through lostTextures() is acted on at the start of
 * the next frame.
 */
package uk.co.rentanix.twistpilot.library;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class EngineGLRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = "twistPilotEngineGLRenderer";
	private libActivity activity_;
	private boolean lostTextures_;
	private long startTime_;

	public EngineGLRenderer(Context context, libActivity activity) {
		activity_ = activity;
		lostTextures_ = false;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i(TAG, "OnSurfaceCreated");
		nativeClear();
		// A newly created surface starts with no pending texture loss, and the frame timer starts
		// here.
		lostTextures_ = false;
		startTime_ = System.currentTimeMillis();

	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.i(TAG, "OnSurfaceChanged " + w + " " + h);		
		DisplayMetrics dm = new DisplayMetrics();
		activity_.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		nativeResize(w, h, xdpi, ydpi);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Throttle to roughly 60 frames per second
		long endTime = System.currentTimeMillis();
		// dt is the time since the previous frame finished sleeping, which covers the previous
		// render and the return to this call.
		int dt = (int) (endTime - startTime_);
		int desiredInterval = 1000 / 60;
		// The 2 ms margin offsets sleep overshoot. Worked example: 1000/60 is 16 in integer
		// division, so dt=5 gives a 9 ms sleep, while dt of 14 or more skips sleeping.
		int interval = desiredInterval - dt - 2;
		if (interval > 0) {
			try {
				// An interruption just ends the sleep early and the frame still renders.
				Thread.sleep(interval);
			} catch (InterruptedException e) {
			}
		}
		startTime_ = System.currentTimeMillis();
			
		// If the Android app has "lost textures", let the native side know
		if (lostTextures_) {
			nativeLostTextures();
			// Cleared after the native notification, so each lostTextures() call is reported once.
			lostTextures_ = false;
		}
		
		// Finally render
		nativeRender();
		
		// The update runs on the UI thread, independently of this render loop.
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity_.update();
				}
			});
	}
	
	public void onPause() {
		nativePause();
	}

	public void onResume() {
		nativeResume();
	}
	
	public void lostTextures() {
		lostTextures_ = true;
	}
		
	public void handleTouchEvent(int action, float x, float y) {
		// Maps the action to a native phase: down is 0, up is 1 and move is 2. Any other action,
		// such as cancel, is not forwarded.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			nativeOnTouch(0, x, y);
			break;
		case MotionEvent.ACTION_UP:
			nativeOnTouch(1, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			nativeOnTouch(2, x, y);
			break;
		}	
	}

	private native void nativeResume();
	private native void nativePause();
	private native void nativeLostTextures();
	private native void nativeResize(int width, int height, float xdpi, float ydpi);
	private native void nativeRender();
	private native void nativeOnTouch(int phase, float x, float y);	
	private native void nativeClear();
}
