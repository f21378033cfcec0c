/*
 * Runs as an Android service that, for its whole life, keeps a broadcast receiver registered for
 * the store's three answer actions and holds a binding to the store's billing service.
 * onServiceConnected gives BillingHelper the service interface. onServiceDisconnected and
 * onDestroy give it null, which clears billing support. Each broadcast received is passed directly
 * to BillingHelper.handleStoreAnswer.
 */
package uk.co.rentanix.twistpilot.library;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

/** Binds the store's billing service for BillingHelper while it runs, and hands BillingHelper the
 * answers that the store broadcasts.
 *
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "twistPilotBillingService";

	private BroadcastReceiver storeAnswers_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BillingHelper.handleStoreAnswer(intent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(BillingHelper.RESPONSE_CODE_ACTION);
		filter.addAction(BillingHelper.IN_APP_NOTIFY_ACTION);
		filter.addAction(BillingHelper.PURCHASE_STATE_CHANGED_ACTION);
		// The receiver is registered before the bind, so it is in place before any request can
		// reach the store.
		registerReceiver(storeAnswers_, filter);
		boolean bound = bindService(BillingHelper.storeIntent(), this, Context.BIND_AUTO_CREATE);
		Log.i(TAG, "Binding the store's billing service " + bound);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		unregisterReceiver(storeAnswers_);
		unbindService(this);
		// A null service sets BillingHelper's billing support to false, so isBillingSupported
		// reports false after the service ends.
		BillingHelper.setService(this, null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so clients cannot bind to this service.
		return null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		BillingHelper.setService(this, IMarketBillingService.Stub.asInterface(binder));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		BillingHelper.setService(this, null);
	}
}
