/*
 * Entry activity that does nothing but hand off to the library's libActivity, both when it is
 * first created and whenever it receives a new intent. Each hand-off passes the same extras, and
 * the remaining lifecycle callbacks only log.
 */
package uk.co.rentanix.google.twistpilot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import uk.co.rentanix.twistpilot.library.libActivity;

public class TwistPilot extends Activity {
	private static final String TAG = "twistPilotLauncher";

	void launchLibActivity() {
		// Launch the Twist Pilot library
		Intent intent = new Intent(this, libActivity.class);
		// Starts libActivity with FLAG_ACTIVITY_NEW_TASK, so it goes into a new or matching task
		// rather than being stacked under this launcher.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle bundle = new Bundle();
		// The library always receives this key, here as an empty string.
		bundle.putString("TWISTPILOT_ANDROID_FLAGS", "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate " + getIntent());
		super.onCreate(savedInstanceState);
		launchLibActivity();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i(TAG, "OnNewIntent " + intent);
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent() calls see it rather than the one this
		// activity was created with.
		setIntent(intent);
		launchLibActivity();
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy () {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
