// Stand-in for the ad service that shows an interstitial ad. Ads are not rebuilt here: the call
// only logs that an ad would show.
package com.cn.android.gavin.sky.funlianliankan;

import android.util.Log;

public class Advert {

	public static void showIad_1() {
		Log.i("Advert", "interstitial ad (stand-in, nothing shown)");
	}
}
