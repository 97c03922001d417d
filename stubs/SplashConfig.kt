// Stand-in for the StartApp ads SDK's splash settings (an ad service, not rebuilt here).
package com.startapp.sdk.ads.splash

class SplashConfig {
	enum class Theme { GLOOMY }

	fun setTheme(theme: Theme) = this
}
