package app.theme.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import org.json.JSONObject

import java.net.URL

import kotlin.concurrent.thread

object AppConfig {
	/** Where the config is read from; runs and tests point it at a local `file:` URL. */
	var configUrl = "https://themes.example/config.json"
	/**
	 * Checked on the main thread before a result is handed over.
	 */
	@Volatile var isActive = false
	var launcherPackage: String? = null
	var launcherActivity: String? = null
	var downloadCount = 0
	var ratingCount = 0

	/** Reads the config off the main thread and hands its apps to the view while it is active. */
	fun loadData(view: ThemeDetailView) {
		isActive = true
		val main = Handler(Looper.getMainLooper())
		thread {
			val apps = try {
				val json = JSONObject(URL(configUrl).readText())
				val list = json.getJSONArray("apps")
				// These are set before the items are parsed, so they keep new values even when a
				// bad item fails the load.
				launcherPackage = json.optString("launcherPackage", null)
				launcherActivity = json.optString("launcherActivity", null)
				downloadCount = json.optInt("downloadCount")
				ratingCount = json.optInt("ratingCount")
				(0 until list.length()).map { list.getJSONObject(it).run { AppItem(getString("title"), getString("image"), getString("package")) } }
			} catch (e: Exception) {
				// Any failure, network or JSON, gives null and the view resets its apply button.
				null
			}
			main.post {
				if (isActive) {
					if (apps != null) view.showApps(apps) else view.resetApplyButton()
				}
			}
		}
	}

	fun rateApp(context: Context, packageName: String) {
		try {
			context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
		} catch (e: Exception) {}
	}
}
