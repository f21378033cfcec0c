/*
 * Wraps Scoreloop so the rest of the game can show leaderboards and achievements, submit scores
 * and unlock awards through one object. The object starts in the NONE state and becomes a
 * Scoreloop client only after start's posted block has run on the UI thread; until then every
 * Scoreloop-specific call does nothing. Display calls first check whether the user has accepted
 * the terms, and if not they go through askUserToAcceptOnlineTerms, whose callback reopens the
 * requested screen. Scoreloop work is posted to the UI thread, while texture recovery after the
 * terms dialog is posted to the render thread.
 */
package uk.co.rentanix.twistpilot.library;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

/** Manages online stuff
 * 
 * Currently uses Scoreloop for leaderboards and achievements 
 *
 */
public class OnlineManager {

	/**
	 * Records which backend start selected; NONE makes every Scoreloop branch skip and makes the
	 * terms check pass.
	 */
	public enum OnlineServiceType {
		ONLINE_SERVICE_NONE,
		ONLINE_SERVICE_SCORELOOP,
	};

	OnlineServiceType onlineServiceType_;
	private static final String TAG = "onlineManager";
	private ScoreloopManager scoreloopManager_;
    /**
     * Static, so it holds the activity passed to the most recent constructor call, shared by all
     * instances.
     */
    private static libActivity activity_;
    private OnlineManager onlineManager_;
    /**
     * Set true only inside start's UI-thread block, so it still reads false right after start
     * returns, until that block has run.
     */
    private boolean leaderboardsAchievementsActive_;
    
    public OnlineManager(final Context context, final libActivity thisActivity) {
    	activity_ = thisActivity;
    	onlineManager_ = this;
    	leaderboardsAchievementsActive_ = false;
    	onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_NONE;
    }

    /**
     * Destroys the singleton only when Scoreloop was started; with NONE there is nothing to tear
     * down.
     */
    public void close() {
    	if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
        	ScoreloopManagerSingleton.destroy();
    	}
    }

    public void start(String serviceID, final String secretID) {
    	
    	// matches applies the argument as a regex to the whole string, so only the exact text
    	// scoreloop selects the backend; any other ID leaves the type at NONE.
    	if (serviceID.matches("scoreloop")) {
	    	activity_.runOnUiThread(new Runnable() {
		    	@Override
		    	public void run() {
		    		// init must come before get, which then returns the manager this init created.
		    		ScoreloopManagerSingleton.init(activity_, secretID);
		    		scoreloopManager_ = ScoreloopManagerSingleton.get();
		    		leaderboardsAchievementsActive_ = true;
		    		onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_SCORELOOP;
		    	}
	        });
    	}
    	
    }

    public boolean areLeaderboardsAchievementsSupported() {
    	return leaderboardsAchievementsActive_;	
}

    /**
     * Returns true for NONE, so callers such as showLeaderboards pass this check and then do
     * nothing, because their own Scoreloop test fails. With Scoreloop, the result follows the
     * current session's terms status.
     */
    public boolean hasUserAcceptedOnlineTerms() {
    	return (onlineServiceType_ != OnlineServiceType.ONLINE_SERVICE_SCORELOOP ||
    			Session.getCurrentSession().getUsersTermsOfService().getStatus() == TermsOfService.Status.ACCEPTED);
    }

    public void askUserToAcceptOnlineTerms(final boolean launchAchievements, final boolean launchLeaderboards) {
    	if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
    		Log.i(TAG, "Ask user to accept terms of service");
	    	activity_.runOnUiThread(new Runnable() {
		    	public void run() {
		    		scoreloopManager_.askUserToAcceptTermsOfService(activity_, new Continuation<Boolean>() {
		    			
		    			// so annoying having to redraw on return to the GL thread!
		    			public void withValue(Boolean value, Exception error) {
		    				// A null or false value, meaning declined or failed, ends here with no
		    				// screen opened. On acceptance, texture recovery is queued on the
		    				// render thread, and achievements win if both flags are set.
		    				if (value != null && value.booleanValue()) {
		    					activity_.runOnRenderThread(new Runnable() {
		    						@Override
		    						public void run() {
		    				    		// if we have a valid GL view then recreate textures
		    				    		if (activity_.GLView_ != null) {
		    				    			activity_.GLView_.GetRenderer().lostTextures();
		    				    		}
		    						}
		    					});
				    			Log.i(TAG, "User has accepted provider terms");
				    			if (launchAchievements) {
				    				showAchievements();
				    			} else if (launchLeaderboards) {
				    				showLeaderboards();
				    			}
		    				}
		    			}
		    		});
		    	}
    		});
    	}
    }

    public void showLeaderboards() {
    	
    	if (hasUserAcceptedOnlineTerms()) {
	    	if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
	    		Intent i = new Intent(activity_, EntryScreenActivity.class);
	    		activity_.startActivity(i);
	    	}
    	} else {
    		// Once the terms are accepted, the callback comes back here through showLeaderboards.
    		askUserToAcceptOnlineTerms(false, true);
    	}
    }

    public void showLeaderboard(String leaderboardID) {

    	if (hasUserAcceptedOnlineTerms()) {
	    	if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
	    		Log.i(TAG, "Show leaderboard");
	        	try
	        	{
	        		Intent i = new Intent(activity_, LeaderboardsScreenActivity.class);
	        		// For example, "3" becomes mode 3 and is sent as the mode extra; a non-numeric
	        		// ID such as "top" throws, is caught below, and no screen opens.
	        		int mode = Integer.parseInt(leaderboardID);
	        		i.putExtra("mode", mode);
	        		activity_.startActivity(i);
	        	}
	
	        	catch (Exception e)
	        	{
	        		Log.i(TAG, "Failed to parse leaderboardID " + leaderboardID + " for integer");
	        	}
	    	}
    	} else {
    		// After acceptance, the callback opens the general leaderboard entry screen via
    		// showLeaderboards, not the specific leaderboard asked for here.
    		askUserToAcceptOnlineTerms(false, true);
    	}
    }

    public void setLeaderboardScore(final String leaderboardID, final double score) {
    	if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
    		Log.i(TAG, "Set leaderboard score " + leaderboardID + " score " + score);
	    	activity_.runOnUiThread(new Runnable() {
	        	public void run() {
	            	try
	            	{
	                	// The ID doubles as the Scoreloop mode, so it must be an integer string;
	                	// otherwise the score is dropped and only logged.
	                	int mode = Integer.parseInt(leaderboardID);
	                	Log.i(TAG, "Score "+score+" mode " + mode);
	                	scoreloopManager_.onGamePlayEnded(score, mode);
	            	}
	
	            	catch (Exception e)
	            	{
	            		Log.i(TAG, "Failed to parse leaderboardID " + leaderboardID + " for integer");
	            	}
	        	}
	        });
    	}
    }

    public void showAchievements() {

    	if (hasUserAcceptedOnlineTerms()) {
	    	if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
	    		Log.i(TAG, "Show achievements");
				activity_.startActivity(new Intent(activity_, AchievementsScreenActivity.class));
	    	}
    	} else {
    		askUserToAcceptOnlineTerms(true, false);
    	}
    }


    public void unlockAchievement(final String achievementID) {
		
    	if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
    		Log.i(TAG, "Unlock achievement");
    		// Lookup uses the lowercased ID, so "Ace" and "ace" name the same achievement.
    		final String achievementIDlower = achievementID.toLowerCase();
	    	activity_.runOnUiThread(new Runnable() {
	        	public void run() {
	        	      // load the achievements first if they're not yet loaded
	    	        if (!scoreloopManager_.hasLoadedAchievements())
	    	        {
	    	            // This callback runs whatever the load result is. Any exception from the
	    	            // lookup or award is logged.
	    	            scoreloopManager_.loadAchievements(new Continuation<Boolean>() {
	    	                @Override
	    	                public void withValue(Boolean success, Exception error) {
	    	                	try
	    	                	{
		    	    				final Achievement achievement = scoreloopManager_.getAchievement(achievementIDlower);
		    	    				scoreloopManager_.achieveAward(achievement.getAward().getIdentifier(), true, true);
	    	                	}
	    	                	catch (Exception e)
	    	                	{
	    	                		Log.i(TAG, "Failed to unlock achievement " + achievementIDlower);
	    	                	}
	    	                }
	    	            });
	    	        }
	    	        else
	    	        {
	                	try
	                	{
	    				// Achievements are already loaded, so the award is made at once.
	    				// Exceptions are logged as above.
	    				final Achievement achievement = scoreloopManager_.getAchievement(achievementIDlower);
	    				scoreloopManager_.achieveAward(achievement.getAward().getIdentifier(), true, true);
	                	}
	                	catch (Exception e)
	                	{
	                		Log.i(TAG, "Failed to unlock achievement " + achievementIDlower);
	                	}
	    	        }
	        	}
	        });
    	}
    }
}
