/*
 * Handles taps on the theme screen's buttons, choosing its behaviour from the mode set at
 * construction. Mode 0 opens a chooser to share a promotional text that ends with this app's
 * package name. Mode 1 tries to open the launcher that AppConfig names, and otherwise explains in
 * a dialog why it cannot. A successful launch stores "apply_yes_time" in the same preferences file
 * that ThemeDetailView reads when deciding whether to show a rating prompt.
 */
package app.theme.home

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View

import app.common.util.isNetworkAvailable
import app.common.util.isPackageInstalled

class ThemeButtonListener(val mode:Int, val target:ThemeDetailView):View.OnClickListener {
	override fun onClick(view:View) = when(mode) {
		0 -> {
			val activity = target.activity
			try {
				val intent = Intent(Intent.ACTION_SEND)
					.setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hey!!\nI've got this " +
						"unique themes to decorate my phone, you should try it once, it's" +
						" free on Google Play, Download Now https://play.google.com/store/apps/details?id=" +
						activity.getPackageName())
				activity.startActivity(Intent.createChooser(intent, "Share using..."))
			} catch (e:Exception) {}
		}

		1 -> {
			val activity = target.activity
			AppConfig.let {
				val launcher_package = it.launcherPackage
				// A null or blank package means AppConfig has none to offer: with a network the
				// user is only told to retry later, and without one the Reload button hands the
				// view to ReloadClickListener.
				if (launcher_package.isNullOrBlank()) {
					if (isNetworkAvailable(activity)) {
						AlertDialog.Builder(activity)
							.setTitle("Oops!!It seems an error has occurred")
							.setMessage(
								"We can't locate an supported launcher installed on your smartphone\n" + "Try again later"
							)
							.setPositiveButton("Ok", null)
							.create().show()
					} else {
						AlertDialog.Builder(activity)
							.setTitle("Oops!!It seems an error has occurred")
							.setMessage(
								"We're unable to find an supported launcher installed on your smartphone\n" + "Please connect to the internet at once and try to reload it once again"
							)
							.setPositiveButton("Reload", ReloadClickListener(target))
							.setNegativeButton("Cancel", null)
							.create().show()
					}
				}else {
					// A package is named but may be missing from the device, in which case the Yes
					// button passes that package to InstallLauncherClickListener.
					if (isPackageInstalled(activity, launcher_package)) {
						try {
							val intent = Intent(Intent.ACTION_VIEW)
							intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
							intent.setClassName(launcher_package, it.launcherActivity!!)
							// The launcher receives this app's package through the "package"
							// extra.
							intent.putExtra("package", activity.getPackageName())
							activity.startActivity(intent)
							// This runs only after startActivity returns without throwing, so a
							// failed launch keeps the earlier apply time, which
							// updateRatingPromptDue compares with the last prompt time.
							activity.getSharedPreferences("custom_shared_preference",
								Activity.MODE_PRIVATE).edit().putLong("apply_yes_time",
								System.currentTimeMillis()).apply()
						} catch (e:Exception) {}
					} else AlertDialog.Builder(activity).setTitle("We can not find supported Launcher in phone")
						.setMessage(
							"Oh,You don't seem to have suitable Launcher app installed in your mobile\n" + "Will you install this same launcher,if so I can redirect to the Play store?"
						)
						.setPositiveButton("Yes",
							InstallLauncherClickListener(
								activity,
								launcher_package
							))
						.setNegativeButton("No", null)
						.create().show()
				}

			}
		}

		else -> throw NullPointerException()
	}

}
