/*
 * Context helpers that report whether the active network is connected and whether a given package
 * is installed.
 */
package app.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

fun isNetworkAvailable(context: Context): Boolean {
	val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	// No active network gives null, and so false.
	return manager.activeNetworkInfo?.isConnected == true
}

fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
	context.packageManager.getPackageInfo(packageName, 0)
	true
} catch (e: PackageManager.NameNotFoundException) {
	false
}
