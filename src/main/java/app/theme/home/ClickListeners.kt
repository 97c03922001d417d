package app.theme.home

import android.app.Activity
import android.content.DialogInterface
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/** Opens the store page of a row's app. */
class AppItemClickListener(val adapter: RecyclerView.Adapter<*>, val item: AppItem) : View.OnClickListener {
	override fun onClick(view: View) = AppConfig.rateApp(view.context, item.packageName)
}

class ReloadClickListener(val view: ThemeDetailView) : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, which: Int) = AppConfig.loadData(view)
}

class InstallLauncherClickListener(val activity: Activity, val packageName: String) : DialogInterface.OnClickListener {
	/**
	 * Opens the launcher's store page rather than the launcher, so it can be installed.
	 */
	override fun onClick(dialog: DialogInterface, which: Int) = AppConfig.rateApp(activity, packageName)
}

/** Records the rating, so that the prompt keeps its distance, then opens this app's store page. */
class RateClickListener(val view: ThemeDetailView) : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, which: Int) {
		val activity = view.activity
		// apply() writes in the background, so the store page opens without waiting on disk.
		activity.getSharedPreferences("custom_shared_preference", Activity.MODE_PRIVATE).edit()
			.putLong("rate_yes_time", System.currentTimeMillis()).apply()
		AppConfig.rateApp(activity, activity.packageName)
	}
}
