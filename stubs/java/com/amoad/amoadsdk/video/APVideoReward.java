/*
 * Stand-in for the AMoAd video-ad SDK (an ad service that is not rebuilt here): the reward that a
 * completed trigger click hands back.
 */
package com.amoad.amoadsdk.video;

public class APVideoReward {
	public String rewardAmount;
}
