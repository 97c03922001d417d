// Stand-in for the StartApp ads SDK's banner (an ad service, not rebuilt here): with no ad network
// here, loadAd() always reports that no ad was received.
package com.startapp.sdk.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

interface BannerListener {
	fun onReceiveAd(view: View)
	fun onFailedToReceiveAd(view: View)
	fun onImpression(view: View?)
	fun onClick(view: View?)
}

class Banner(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
	private var listener: BannerListener? = null

	fun setBannerListener(listener: BannerListener) {
		this.listener = listener
	}

	fun loadAd() {
		listener?.onFailedToReceiveAd(this)
	}
}
