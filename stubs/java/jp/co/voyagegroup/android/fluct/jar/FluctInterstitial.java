/*
 * Stand-in for the fluct interstitial ad SDK (an ad service that is not rebuilt here): only the
 * calls that GameActivity makes. Showing an interstitial shows nothing and only logs the request.
 */
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;
import android.util.Log;

public class FluctInterstitial {

	public interface FluctInterstitialCallback {
		void onReceiveAdInfo(int result);
	}

	private final String mMediaId;
	private FluctInterstitialCallback mCallback;

	public FluctInterstitial(Context context, String mediaId) {
		mMediaId = mediaId;
	}

	public void setFluctInterstitialCallback(FluctInterstitialCallback callback) {
		mCallback = callback;
	}

	public void showIntersitialAd() {
		Log.d("FluctInterstitial", "show " + mMediaId + " (stand-in: no ad)");
	}
}
