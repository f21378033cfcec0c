// Stand-in for the ad SDK's download tracking, which no registry serves: it sends no request.
package com.burstly.lib.downloadtracker;

import android.content.Context;

public class DownloadTrackingManager {
	public void sendDTRequestIfNeeded(Context context) {
	}
}
