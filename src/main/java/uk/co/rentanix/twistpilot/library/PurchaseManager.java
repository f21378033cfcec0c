/*
 * Connects in-app billing to native game code. start hands a public key and two message handlers
 * to BillingHelper and starts BillingService. The handlers later pass item state and transaction
 * results to the native methods on the render thread. start does its setup once per instance, and
 * close stops the service only if start ran.
 */
package uk.co.rentanix.twistpilot.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/** Manages in-app purchases of assets, separate from online stuff
 * 
 *
 */
public class PurchaseManager {
	private static final String TAG = "twistPilotPurchaseManager";
    private static libActivity activity_;
    private Context context_;
    private PurchaseManager purchaseManager_;
    private boolean started_;
    
    /**
     * Reads productid and purchased from the message bundle; by Bundle defaults a missing key
     * gives null or false. Handler() with no arguments binds to the Looper of the thread that
     * constructs this object.
     */
    public Handler itemHandler_ = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        final Bundle b = msg.getData();
	        final String productID = b.getString("productid");
	        final boolean purchased = b.getBoolean("purchased");
	        
	    	activity_.runOnRenderThread(new Runnable() {
	        	public void run() {
	        		nativeHandleItemState(productID, purchased);
	        	}
	        });
	    }
	};
	
	public Handler transactionHandler_ = new Handler() {
	   
		@Override
		public void handleMessage(Message msg) {
			 final boolean success = msg.getData().getBoolean("success");
		       
	        	activity_.runOnRenderThread(new Runnable() {
	        	public void run() {
	        		nativeFinishedTransaction(success);
	        	}
	        });
		}
		   
	};

    public PurchaseManager(final Context context, final libActivity thisActivity) {
    	activity_ = thisActivity;
    	purchaseManager_ = this;
    	context_ = context;
    	started_ = false;
    }

    public void start(final String publicKey) {
    	// started_ is set before the setup runs, so any later call returns at once.
    	if (!started_) {

    		started_ = true;
	        	BillingHelper.setPublicKey(publicKey);
	
	        	activity_.startService(new Intent(context_, BillingService.class));
	        	BillingHelper.setItemHandler(itemHandler_);
	        	BillingHelper.setCompletedHandler(transactionHandler_);
	        	BillingHelper.setActivity(activity_);
	       }
        }

    public void close() {
    	if (started_) {
    		BillingHelper.stopService();
    	}
    }

    public void purchase(String itemID) {
    	// Checked on every call rather than cached, so the billing support at call time decides
    	// whether a request is sent.
    	if (BillingHelper.isBillingSupported()) {
	    	Log.i(TAG, "Trying to purchase " + itemID);
        	BillingHelper.requestPurchase(context_, itemID);
    	} else {
    		Log.i(TAG, "Can't purchase on this device");
    	}
    }
    
    public boolean isPurchaseSupported() {
    	return BillingHelper.isBillingSupported();
    }

    public void restoreMissingPurchases() {
    	Log.i(TAG, "Restore missing purchases");
    	// Each restore request carries a newly generated nonce.
    	BillingHelper.restoreTransactionInformation(BillingSecurity.generateNonce());
    }
    
    private native void nativeHandleItemState(String productID, boolean purchased);
    private native void nativeFinishedTransaction(boolean success);

}
