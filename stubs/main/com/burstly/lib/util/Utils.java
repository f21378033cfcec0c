// Stand-in for the ad SDK's utilities, which no registry serves.
package com.burstly.lib.util;

import android.content.Context;
import android.webkit.WebSettings;

public class Utils {
	/** The web view's user-agent string. */
	public static String getUserAgentString(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}
}
