// Stand-in for the StartApp ads SDK (an ad service, not rebuilt here): init, splash and the back ad do nothing.
package com.startapp.sdk.adsbase

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.startapp.sdk.ads.splash.SplashConfig

object StartAppSDK {
	fun init(context: Context, appId: String, returnAds: Boolean) {}
}

object StartAppAd {
	fun showSplash(activity: Activity, savedInstanceState: Bundle?, config: SplashConfig) {}
	fun onBackPressed(activity: Activity) {}
}
