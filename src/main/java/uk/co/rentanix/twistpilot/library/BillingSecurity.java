package uk.co.rentanix.twistpilot.library;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Nonces for the store's purchase-state answers, and the check of those answers' signatures.
 *
 */
public class BillingSecurity {
	private static final String TAG = "twistPilotBillingSecurity";
	private static final SecureRandom random_ = new SecureRandom();
	/**
	 * Nonces handed to the store and not yet answered. The engine's calls and the store's answers
	 * come on different threads.
	 */
	private static final Set<Long> knownNonces_ = Collections.synchronizedSet(new HashSet<Long>());

	public static long generateNonce() {
		long nonce = random_.nextLong();
		knownNonces_.add(nonce);
		return nonce;
	}

	/**
	 * The orders of signed data whose signature the public key (base64 X.509 RSA) verifies and whose
	 * nonce is one that was generated here, each nonce once; else null.
	 */
	static JSONArray verifyPurchase(String publicKey, String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			verifier.update(signedData.getBytes("UTF-8"));
			JSONObject data = new JSONObject(signedData);
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT)) && knownNonces_.remove(data.getLong("nonce"))) {
				JSONArray orders = data.optJSONArray("orders");
				return orders != null ? orders : new JSONArray();
			}
		} catch (Exception e) {
			// A bad key, signature or JSON, or a missing part of the answer.
			Log.w(TAG, "Purchase data failed to verify", e);
		}
		return null;
	}
}
