/*
 * Stand-in for the AMoAd video-ad SDK (an ad service that is not rebuilt here): the callback that
 * GameActivity implements.
 */
package com.amoad.amoadsdk.video;

public interface APVideoOnTriggerClickListener {
	void onCompletedRewardJudge(APVideoReward reward);

	void onFailedToViewdAd(String message);
}
