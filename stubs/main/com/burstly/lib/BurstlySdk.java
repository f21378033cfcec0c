// Stand-in for the ad SDK, which no registry serves: it shows no ads and makes no network call.
package com.burstly.lib;

import android.content.Context;

public class BurstlySdk {
	public static void init(Context context) {
	}
}
