// Stand-in for the "more apps" offer of the ad service. It is not rebuilt here: the call only logs
// that the offer would show.
package com.cn.android.gavin.sky.funlianliankan;

import android.util.Log;

public class MoreApp {

	public static void showMoreApp() {
		Log.i("MoreApp", "more apps offer (stand-in, nothing shown)");
	}
}
