// Stand-in for a screen of the online leaderboard and achievement service, which no registry
// serves: a plain activity.
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class AchievementsScreenActivity extends Activity {
}
