/*
 * OpenGL ES 2.0 view that owns the engine renderer and acts as its input and lifecycle bridge.
 * Touches and pause or resume events are handed to the renderer as runnables. A dim-UI request is
 * recorded by setDimUI and only applied when updateUI is called. activity_ and both UI flags are
 * static and shared by all instances, and each constructor resets the flags.
 */
package uk.co.rentanix.twistpilot.library;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class EngineGLSurfaceView extends GLSurfaceView {
	private static final String TAG = "twistPilotEngineGLSurface";
	private static libActivity activity_;
	private EngineGLRenderer renderer_;
	private static boolean shouldDimUI_ = false;
	private static boolean shouldChangeUI_ = false;
	
	public EngineGLSurfaceView(Context context, libActivity thisActivity) {
		super(context);
		setEGLContextClientVersion(2);
		activity_ = thisActivity;

		shouldDimUI_ = false;
		shouldChangeUI_ = false;
		if (Build.VERSION.SDK_INT >= 11) {
			// On API 11 and later the EGL context can survive a pause, so GL resources need not be
			// rebuilt on resume.
			setPreserveEGLContextOnPause(true);
		}

		renderer_ = new EngineGLRenderer(context, thisActivity);		
		setRenderer(renderer_);
		setFocusableInTouchMode(true);
		// Taking focus in touch mode lets the view receive input as soon as it is shown.
		requestFocus();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the first pointer's position is read. The values are copied into finals because the
		// runnable runs later on the GL thread, after this event has been handed back to the
		// system.
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
	    // Create a runnable that will run later (on the rendering thread) and do actual
	    // processing/forward the event to the rendering code
		if (renderer_ != null) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					renderer_.handleTouchEvent(action, x, y);
				}
			});
		}
		// Every touch is consumed, even when no renderer exists yet.
		return true;
	}

	public void updateUI() {
		// The visibility flags are applied only when setDimUI changed the state, and only on API
		// 14 or later. The pending change is cleared either way.
		if (shouldChangeUI_) {
			if (shouldDimUI_) {
				if (Build.VERSION.SDK_INT >= 14)
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} else {
				if (Build.VERSION.SDK_INT >= 14)
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		shouldChangeUI_ = false;
	}

	
	public void setDimUI(boolean dimUI) {
		// Setting the same value again does not mark a change, so repeated calls do not trigger
		// repeated visibility updates.
		if (shouldDimUI_ != dimUI)
			shouldChangeUI_ = true;		
		
		shouldDimUI_ = dimUI;
	}
	
	@Override
	public void onPause() {
		// The activity moved into the background, let the engine know.
        // Create a runnable that will run later (on the rendering
        // thread) and do actual processing.
        if (renderer_ != null) {
    		// The engine pause is requested before GLSurfaceView's own onPause runs.
    		activity_.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                	renderer_.onPause();
                }
            });
        }

		super.onPause();
	}

	@Override
	public void onResume() {
        if (renderer_ != null) {
    		activity_.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                	renderer_.onResume();
                }
            });
        }
		// The engine resume is requested before GLSurfaceView's own onResume runs.
		super.onResume();
	}
	
	public EngineGLRenderer GetRenderer() {
		return renderer_;
	}
}
