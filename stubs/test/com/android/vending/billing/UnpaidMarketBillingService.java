// Stand-in for the store's in-app billing service, which can't be had here: a store that answers
// unpaid. Billing is supported, a purchase is not bought (the store answers that the user cancelled
// it), and a restore finds nothing owned. It makes no key and signs nothing. A test hands it to the
// host as the binder for the store's bind intent.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UnpaidMarketBillingService extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private final Context context_;
	private long lastRequestID_ = 0;

	public UnpaidMarketBillingService(Context context) {
		context_ = context;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		boolean purchase = "REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST"));
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", ++lastRequestID_);
		// The outcome follows as a broadcast; it finds nothing owned, so no purchase state follows.
		context_.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", lastRequestID_)
				.putExtra("response_code", purchase ? RESULT_USER_CANCELED : RESULT_OK));
		return response;
	}
}
