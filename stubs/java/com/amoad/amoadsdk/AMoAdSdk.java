/*
 * Stand-in for the AMoAd ad SDK (an ad service that is not rebuilt here): only the calls that
 * GameActivity makes. Video-ad init succeeds, a trigger loads and a trigger click completes at once
 * with a reward; no ad is fetched or played.
 */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.content.Context;

import com.amoad.amoadsdk.video.APVideoListener;
import com.amoad.amoadsdk.video.APVideoLoadTriggerListener;
import com.amoad.amoadsdk.video.APVideoOnTriggerClickListener;
import com.amoad.amoadsdk.video.APVideoReward;
import com.amoad.amoadsdk.video.APVideoTrigger;

public class AMoAdSdk {

	public static void initVideoAd(Context context, String mediaAppKey, APVideoListener listener) {
		listener.onSuccess();
	}

	public static void prepareAd() {
	}

	public static void loadTrigger(String triggerKey, APVideoLoadTriggerListener listener) {
		listener.onLoadTrigger(new APVideoTrigger(triggerKey));
	}

	public static void onTriggerClick(Activity activity, APVideoTrigger trigger, String userId, String secretKey,
			APVideoOnTriggerClickListener listener) {
		APVideoReward reward = new APVideoReward();
		reward.rewardAmount = "1";
		listener.onCompletedRewardJudge(reward);
	}
}
