/*
 * Tests in-app purchasing end to end through libActivity, BillingService, BillingHelper and
 * BillingSecurity, with Robolectric playing the host. startWithStore registers a store binder for
 * the bind intent, starts purchasing, and creates the BillingService that results. The stores
 * range from none, to one that refuses every request, to an unpaid store, to PaidStore, which
 * broadcasts signed purchase data. Outcomes are read as the item and transaction strings recorded
 * by EngineStandIn.
 */
package uk.co.rentanix.twistpilot.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.UnpaidMarketBillingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;

/** In-app purchases, as the engine calls them. */
public class PurchaseTest extends GameTestCase {
	/**
	 * Shared by every test. Its public key is given to purchaseStart, and its private key signs
	 * PaidStore's answers.
	 */
	private static final KeyPair KEYS = newKeys();
	private ServiceController<BillingService> billing_;

	private static KeyPair newKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The test's own store: it sells whatever is asked, and signs its answers with a key pair. */
	private class PaidStore extends IMarketBillingService.Stub {
		KeyPair signer_ = KEYS;
		/**
		 * When set, this replaces the request's nonce in the signed data.
		 */
		Long nonce_ = null;

		@Override
		public Bundle sendBillingRequest(Bundle request) {
			String method = request.getString("BILLING_REQUEST");
			Bundle response = new Bundle();
			if (method.equals("REQUEST_PURCHASE")) {
				Intent buyPage = new Intent("buy " + request.getString("ITEM_ID"));
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(activity_, 0, buyPage, PendingIntent.FLAG_IMMUTABLE));
				// Also broadcasts a notify for "n1". BillingHelper answers it with a
				// purchase-information request that carries a fresh nonce.
				activity_.sendBroadcast(new Intent(BillingHelper.IN_APP_NOTIFY_ACTION).putExtra("notification_id", "n1"));
			} else if (request.containsKey("NONCE")) {
				long nonce = nonce_ != null ? nonce_ : request.getLong("NONCE");
				// Holds two orders: sword, purchased, with notification n1, and shield with state
				// 2, which BillingHelper reports as not purchased.
				String data = "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\",\"productId\":\"sword\",\"purchaseState\":0},"
						+ "{\"productId\":\"shield\",\"purchaseState\":2}]}";
				activity_.sendBroadcast(new Intent(BillingHelper.PURCHASE_STATE_CHANGED_ACTION)
						.putExtra("inapp_signed_data", data).putExtra("inapp_signature", sign(data)));
			}
			// A response without RESPONSE_CODE reads as 0, which BillingHelper takes as OK, so
			// this store passes the support check.
			return response;
		}

		private String sign(String data) {
			try {
				Signature signature = Signature.getInstance("SHA1withRSA");
				signature.initSign(signer_.getPrivate());
				signature.update(data.getBytes("UTF-8"));
				// Signs the exact UTF-8 bytes that BillingSecurity verifies, using the same
				// SHA1withRSA algorithm.
				return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts purchases with the store given (none when null), playing the host's part for the service. */
	private void startWithStore(IBinder store) throws InterruptedException {
		ShadowApplication host = shadowOf(activity_.getApplication());
		// With no store, nothing answers the bind, so BillingHelper never gets a service.
		if (store != null)
			host.setComponentNameAndServiceForBindServiceForIntent(BillingHelper.storeIntent(), new ComponentName("com.android.vending", "Store"), store);
		libActivity.purchaseStart(Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.DEFAULT));
		// A second start must not start the service again, which the null check that follows
		// confirms.
		libActivity.purchaseStart("another key");
		Intent started = host.getNextStartedService();
		assertEquals(BillingService.class.getName(), started.getComponent().getClassName());
		assertNull(host.getNextStartedService());
		// The started intent is replayed into a Robolectric service. Its create registers the
		// receiver and binds the store.
		billing_ = Robolectric.buildService(BillingService.class, started).create();
		// Delivers the connection, along with any broadcasts it leads to.
		settle();
	}

	@After
	public void stopBilling() {
		// destroy unbinds and clears BillingHelper's service, so the next test starts without one.
		if (billing_ != null)
			billing_.destroy();
	}

	@Test
	public void unsupportedWithoutAStore() throws InterruptedException {
		assertFalse(libActivity.purchaseIsSupported());
		startWithStore(null);
		assertFalse(libActivity.purchaseIsSupported());
		libActivity.purchaseItem("sword");
		settle();
		// With no service bound, a purchase request reports nothing to the engine.
		assertEquals(Collections.emptyList(), EngineStandIn.calls_);
	}

	@Test
	public void refusingStoreSupportsNoBilling() throws InterruptedException {
		startWithStore(new IMarketBillingService.Stub() {
			@Override
			public Bundle sendBillingRequest(Bundle request) {
				Bundle response = new Bundle();
				// Code 3 is not OK, so the support check fails and each request that is sent ends
				// as a failed transaction.
				response.putInt("RESPONSE_CODE", 3);
				return response;
			}
		});
		assertFalse(libActivity.purchaseIsSupported());
		// Restore still sends its request because a service is bound, and the refusal is reported
		// once.
		libActivity.purchaseRestoreMissingPurchases();
		settle();
		assertEquals(Arrays.asList("transaction false"), EngineStandIn.calls_);
	}

	@Test
	public void unpaidStoreSellsNothing() throws InterruptedException {
		startWithStore(new UnpaidMarketBillingService(activity_));
		assertTrue(libActivity.purchaseIsSupported());
		libActivity.purchaseItem("sword");
		settle();
		assertEquals(Arrays.asList("transaction false"), EngineStandIn.calls_);
		EngineStandIn.calls_.clear();
		libActivity.purchaseRestoreMissingPurchases();
		settle();
		assertEquals(Collections.emptyList(), EngineStandIn.calls_);
	}

	@Test
	public void paidStoreSellsAndRestores() throws InterruptedException {
		startWithStore(new PaidStore());
		libActivity.purchaseItem("sword");
		settle();
		// The buy page was started from the activity as an intent sender.
		assertNotNull(shadowOf(activity_).getLastIntentSenderRequest());
		// Shield's state 2 is reported as not purchased. The transaction succeeds because both the
		// signature and the nonce check out.
		assertEquals(Arrays.asList("item sword true", "item shield false", "transaction true"), EngineStandIn.calls_);
		EngineStandIn.calls_.clear();
		libActivity.purchaseRestoreMissingPurchases();
		settle();
		// Restore gets a signed answer with the same orders, so it produces the same three
		// reports.
		assertEquals(Arrays.asList("item sword true", "item shield false", "transaction true"), EngineStandIn.calls_);
	}

	@Test
	public void badSignatureOrUnknownNonceFails() throws InterruptedException {
		PaidStore store = new PaidStore();
		startWithStore(store);
		// Signing with a newly generated key makes verification fail.
		store.signer_ = newKeys();
		libActivity.purchaseItem("sword");
		settle();
		store.signer_ = KEYS;
		// 42 is not among the nonces BillingSecurity handed out, so the nonce check fails even
		// though the signature is good.
		store.nonce_ = 42L;
		libActivity.purchaseRestoreMissingPurchases();
		settle();
		assertEquals(Arrays.asList("transaction false", "transaction false"), EngineStandIn.calls_);
	}

	@Test
	public void destroyStopsTheServiceOnlyWhenStarted() throws InterruptedException {
		ShadowApplication host = shadowOf(activity_.getApplication());
		game_.destroy();
		// Destroying the game before purchaseStart stops no service.
		assertNull(host.getNextStoppedService());

		startGame();
		startWithStore(null);
		game_.destroy();
		assertEquals(BillingService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
		billing_.destroy();
		// Destroying the service unbinds its own connection to the store.
		assertTrue(host.getUnboundServiceConnections().contains(billing_.get()));
		billing_ = null;
	}
}
