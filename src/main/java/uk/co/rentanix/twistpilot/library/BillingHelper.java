package uk.co.rentanix.twistpilot.library;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Speaks to the store's in-app billing service that BillingService binds: requests go out through
 * its one call, and its later answers arrive as broadcasts. Results reach the handlers as messages.
 *
 */
public class BillingHelper {
	private static final String TAG = "twistPilotBillingHelper";
	static final String RESPONSE_CODE_ACTION = "com.android.vending.billing.RESPONSE_CODE";
	static final String IN_APP_NOTIFY_ACTION = "com.android.vending.billing.IN_APP_NOTIFY";
	static final String PURCHASE_STATE_CHANGED_ACTION = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 6;
	/** The purchase state of an order that was bought. */
	private static final int PURCHASED = 0;

	private static String publicKey_;
	private static Handler itemHandler_;
	private static Handler completedHandler_;
	private static Activity activity_;
	private static Context context_;
	private static IMarketBillingService service_;
	private static boolean billingSupported_ = false;

	public static void setPublicKey(String publicKey) {
		publicKey_ = publicKey;
	}

	public static void setItemHandler(Handler handler) {
		itemHandler_ = handler;
	}

	public static void setCompletedHandler(Handler handler) {
		completedHandler_ = handler;
	}

	/** The activity that shows the store's buy page. */
	public static void setActivity(Activity activity) {
		activity_ = activity;
	}

	static Intent storeIntent() {
		return new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
	}

	/** Called by BillingService when the store is bound (or lost, with null). */
	static void setService(Context context, IMarketBillingService service) {
		context_ = context;
		service_ = service;
		billingSupported_ = service != null && send(request("CHECK_BILLING_SUPPORTED")).getInt("RESPONSE_CODE") == RESULT_OK;
		Log.i(TAG, "Billing supported " + billingSupported_);
	}

	public static boolean isBillingSupported() {
		return billingSupported_;
	}

	public static void requestPurchase(Context context, String itemID) {
		Bundle request = request("REQUEST_PURCHASE");
		request.putString("ITEM_ID", itemID);
		Bundle response = send(request);
		PendingIntent buyPage = response.getParcelable("PURCHASE_INTENT");
		if (isAccepted(response.getInt("RESPONSE_CODE")) && buyPage != null) {
			try {
				activity_.startIntentSender(buyPage.getIntentSender(), new Intent(), 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				Log.w(TAG, "Can't show the buy page", e);
				completed(false);
			}
		}
	}

	public static void restoreTransactionInformation(long nonce) {
		if (service_ != null) {
			Bundle request = request("RESTORE_TRANSACTIONS");
			request.putLong("NONCE", nonce);
			isAccepted(send(request).getInt("RESPONSE_CODE"));
		}
	}

	public static void stopService() {
		activity_.stopService(new Intent(activity_, BillingService.class));
	}

	/** A broadcast from the store, received by BillingService. */
	static void handleStoreAnswer(Intent answer) {
		String action = answer.getAction();
		if (RESPONSE_CODE_ACTION.equals(action)) {
			isAccepted(answer.getIntExtra("response_code", RESULT_ERROR));
		} else if (IN_APP_NOTIFY_ACTION.equals(action)) {
			// The store has news of a purchase: ask for its signed state.
			Bundle request = request("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", BillingSecurity.generateNonce());
			request.putStringArray("NOTIFY_IDS", new String[] { answer.getStringExtra("notification_id") });
			isAccepted(send(request).getInt("RESPONSE_CODE"));
		} else if (PURCHASE_STATE_CHANGED_ACTION.equals(action)) {
			purchaseStateChanged(answer.getStringExtra("inapp_signed_data"), answer.getStringExtra("inapp_signature"));
		}
	}

	/** Each order of verified data goes to the item handler, then the transaction succeeds. */
	private static void purchaseStateChanged(String signedData, String signature) {
		JSONArray orders = BillingSecurity.verifyPurchase(publicKey_, signedData, signature);
		if (orders != null) {
			ArrayList<String> notifyIDs = new ArrayList<String>();
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.optJSONObject(i);
				Bundle item = new Bundle();
				item.putString("productid", order.optString("productId"));
				item.putBoolean("purchased", order.optInt("purchaseState", -1) == PURCHASED);
				sendMessage(itemHandler_, item);
				if (order.has("notificationId"))
					notifyIDs.add(order.optString("notificationId"));
			}
			if (!notifyIDs.isEmpty()) {
				// Tells the store that these notifications were handled, so it sends them no more.
				Bundle request = request("CONFIRM_NOTIFICATIONS");
				request.putStringArray("NOTIFY_IDS", notifyIDs.toArray(new String[0]));
				send(request);
			}
		}
		completed(orders != null);
	}

	/** A response code other than OK ends the transaction as failed. */
	private static boolean isAccepted(int responseCode) {
		if (responseCode != RESULT_OK) {
			Log.i(TAG, "The store answered " + responseCode);
			completed(false);
		}
		return responseCode == RESULT_OK;
	}

	private static void completed(boolean success) {
		Bundle completed = new Bundle();
		completed.putBoolean("success", success);
		sendMessage(completedHandler_, completed);
	}

	private static void sendMessage(Handler handler, Bundle data) {
		Message msg = handler.obtainMessage();
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private static Bundle request(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", context_.getPackageName());
		return request;
	}

	private static Bundle send(Bundle request) {
		try {
			return service_.sendBillingRequest(request);
		} catch (RemoteException e) {
			Log.w(TAG, "The store's billing service failed", e);
			Bundle failed = new Bundle();
			failed.putInt("RESPONSE_CODE", RESULT_ERROR);
			return failed;
		}
	}
}
