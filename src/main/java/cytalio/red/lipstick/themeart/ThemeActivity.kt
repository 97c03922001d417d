/*
 * Shows a ThemeDetailView as the activity's content and starts the StartApp SDK with a gloomy
 * splash ad. Back presses close the view's overlay when there is one, sometimes showing an ad, and
 * otherwise leave normally. Destroying the activity sets AppConfig.isActive to false.
 */
package cytalio.red.lipstick.themeart

import android.app.Activity
import android.os.Bundle
import app.theme.home.AppConfig
import app.theme.home.ThemeDetailView
import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import java.util.Random

class ThemeActivity : Activity() {

    val view by lazy {
        ThemeDetailView(this)
    }


    override fun onBackPressed() {
        // When hide_overlay returns true, the back press is consumed and the activity stays open;
        // the ad appears on about half of these presses.
        if (view.hide_overlay()) {
            if (Random().nextBoolean()) {
                StartAppAd.onBackPressed(this)
            }
            return
        }
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        // The SDK is initialized before showSplash and the other StartAppAd calls use it.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true)
        super.onCreate(savedInstanceState)
        StartAppAd.showSplash(this, savedInstanceState,
            SplashConfig()
                .setTheme(SplashConfig.Theme.GLOOMY)
        )
        setContentView(view)
        view.bindActivity(this)

    }


    override fun onDestroy() {
        AppConfig.isActive = false
        super.onDestroy()
    }
}
