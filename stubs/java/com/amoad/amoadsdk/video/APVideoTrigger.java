/*
 * Stand-in for the AMoAd video-ad SDK (an ad service that is not rebuilt here): a loaded trigger.
 */
package com.amoad.amoadsdk.video;

public class APVideoTrigger {
	public final String triggerKey;

	public APVideoTrigger(String triggerKey) {
		this.triggerKey = triggerKey;
	}
}
