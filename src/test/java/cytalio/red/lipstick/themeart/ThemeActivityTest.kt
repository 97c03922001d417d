/*
 * Robolectric tests that drive ThemeActivity end to end against a local sample config, which
 * AppConfig reads through configUrl. Each test builds a fresh activity and settles the main looper
 * so the background config thread and image loading can finish. It then clicks views, dialog
 * buttons or menu items and checks text, visibility and the next started intent. Installing a
 * launcher package into the shadow package manager switches between the apply and install paths.
 * Shared preferences under the names the activity uses drive the rating prompt.
 */
package cytalio.red.lipstick.themeart

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.home.AppConfig
import app.theme.home.AppViewHolder
import app.theme.home.ScreenViewHolder
import app.theme.home.ThemeButtonListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThemeActivityTest {
	/**
	 * A file: URL works here because URL.readText reads it the same way as an HTTP one.
	 */
	private val config = File("stubs/config.json").toURI().toString()
	/**
	 * The tests expect this file to be absent, so reading it throws and loadData takes its failure
	 * branch.
	 */
	private val missing = File("target/no-config.json").toURI().toString()
	/**
	 * This is the prefix of the store intents that AppConfig.rateApp builds, compared against the
	 * data of started intents.
	 */
	private val store = "market://details?id="

	/**
	 * AppConfig is a singleton that keeps configUrl across tests, so this restores the sample URL
	 * that an earlier test may have changed.
	 */
	@Before
	fun pointAtSampleConfig() {
		AppConfig.configUrl = config
	}

	/** Lets the config thread and Picasso finish, running what they post on the main looper. */
	private fun settle() = repeat(40) {
		// Forty rounds of a 10 ms real sleep and 50 ms of simulated looper time give the worker
		// thread about 400 ms of wall time to post. Idling the looper alone would not advance that
		// real thread.
		Thread.sleep(10)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
	}

	/**
	 * setup() runs the activity up to resumed and visible, then settle lets the loaded config
	 * reach the views before any assertion.
	 */
	private fun start() = Robolectric.buildActivity(ThemeActivity::class.java).setup().also { settle() }
	/**
	 * This makes the launcher named in the sample config visible to getPackageInfo, so
	 * isPackageInstalled returns true.
	 */
	private fun installLauncher(context: Context) =
		shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "app.sample.launcher" })
	private fun <T : View> ThemeActivity.find(id: Int) = view.findViewById<T>(id)
	private fun ThemeActivity.text(id: Int) = find<TextView>(id).text.toString()
	/**
	 * Each call consumes one started intent, and it returns null once nothing new was started.
	 */
	private fun ThemeActivity.started() = shadowOf(this).nextStartedActivity
	private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("custom_shared_preference", 0)
	/**
	 * This returns the last dialog shown, even when start() showed none, which the rating test
	 * relies on with assertSame.
	 */
	private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
	private fun click(dialog: AlertDialog, button: Int) {
		dialog.getButton(button).performClick()
		// Runs what the click posted to the main looper, such as a dismissal or a started
		// activity.
		shadowOf(Looper.getMainLooper()).idle()
	}

	@Test
	fun startShowsScreenshotsAppsCountsAndApplyLabel() {
		val activity = start().get()
		val screens = activity.find<RecyclerView>(R.id.recyclerScreens)
		assertEquals(5, screens.adapter!!.itemCount)
		assertNotNull((screens.findViewHolderForAdapterPosition(0) as ScreenViewHolder).image.drawable)
		// Position 1 is the second app in the sample config.
		val row = activity.find<RecyclerView>(R.id.recyclerMain).findViewHolderForAdapterPosition(1) as AppViewHolder
		assertEquals("Green Leaf Theme", row.title.text.toString())
		assertNotNull(row.image.drawable)
		assertEquals("5000+ Downloads", activity.text(R.id.tvDownloads))
		assertEquals("120 Ratings", activity.text(R.id.tvRating))
		assertEquals(activity.getString(R.string.apply_ad), activity.text(R.id.applyButton))
		// Banner.loadAd reports a failed ad, so the container is expected to stay gone.
		assertEquals(View.GONE, activity.find<View>(R.id.adContainer).visibility)

		installLauncher(activity)
		// The label is chosen when an activity starts, so the installed launcher shows only in a
		// newly started one.
		assertEquals(activity.getString(R.string.apply_normal), start().get().text(R.id.applyButton))
	}

	@Test
	fun screenshotOpensOverlayAndOverlayTapScrollsStrip() {
		val activity = start().get()
		val overlay = activity.find<View>(R.id.fullImageOverlay)
		val strip = activity.find<RecyclerView>(R.id.recyclerScreens)
		val pager = activity.find<RecyclerView>(R.id.recyclerOver)
		assertEquals(View.INVISIBLE, overlay.visibility)
		// Tapping the second screenshot opens the overlay on that same index.
		strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
		settle()
		assertEquals(View.VISIBLE, overlay.visibility)
		assertEquals(1, (pager.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

		pager.scrollToPosition(4)
		settle()
		// Tapping a page closes the overlay and scrolls the strip to that page's index, here the
		// last one, 4.
		pager.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
		settle()
		assertEquals(View.INVISIBLE, overlay.visibility)
		assertEquals(4, (strip.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition())
	}

	@Test
	fun backHidesOpenOverlayElseFinishes() {
		val activity = start().get()
		activity.find<RecyclerView>(R.id.recyclerScreens).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
		activity.onBackPressed()
		assertEquals(View.INVISIBLE, activity.find<View>(R.id.fullImageOverlay).visibility)
		assertFalse(activity.isFinishing)
		// The first back only hid the overlay, and this second one finishes the activity.
		activity.onBackPressed()
		assertTrue(activity.isFinishing)
	}

	@Test
	fun shareOffersStoreLinkThroughChooser() {
		val activity = start().get()
		activity.find<ImageButton>(R.id.share).performClick()
		val chooser = activity.started()
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		// The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
		val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		assertEquals(Intent.ACTION_SEND, send.action)
		assertEquals("text/plain", send.type)
		// Only the suffix is checked, not the host in front of it.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=" + activity.packageName))
	}

	@Test
	fun applyStartsLauncherOrOffersItsInstall() {
		val activity = start().get()
		val apply = activity.find<Button>(R.id.applyButton)
		apply.performClick()
		// With no launcher installed, the positive button opens the launcher's store page.
		click(dialog(), DialogInterface.BUTTON_POSITIVE)
		assertEquals(store + "app.sample.launcher", activity.started().dataString)
		apply.performClick()
		click(dialog(), DialogInterface.BUTTON_NEGATIVE)
		assertFalse(dialog().isShowing)
		// The negative button only dismisses the dialog, so no intent was started.
		assertNull(activity.started())

		installLauncher(activity)
		// Once the launcher is installed, apply starts its ApplyThemeActivity directly, passes
		// this package under "package" and records apply_yes_time for the rating prompt.
		apply.performClick()
		val launch = activity.started()
		assertEquals("app.sample.launcher.ApplyThemeActivity", launch.component!!.className)
		assertEquals(activity.packageName, launch.getStringExtra("package"))
		assertTrue(prefs().getLong("apply_yes_time", 0) > 0)

		assertThrows(NullPointerException::class.java) { ThemeButtonListener(2, activity.view).onClick(apply) }
	}

	@Test
	fun applyWithoutLauncherSaysOkOnlineAndReloadsOffline() {
		AppConfig.configUrl = missing
		// The missing config leaves launcherPackage unset, and clearing it drops what earlier
		// tests loaded into the shared object.
		AppConfig.launcherPackage = null
		val activity = start().get()
		val apply = activity.find<Button>(R.id.applyButton)
		apply.performClick()
		assertEquals("Ok", dialog().getButton(DialogInterface.BUTTON_POSITIVE).text.toString())

		val connectivity = activity.getSystemService(ConnectivityManager::class.java)
		// With no active network, isNetworkAvailable returns false and apply offers a reload
		// instead.
		shadowOf(connectivity).setActiveNetworkInfo(null)
		apply.performClick()
		// This is restored before the click, so the reload from the positive button reads the
		// sample config.
		AppConfig.configUrl = config
		click(dialog(), DialogInterface.BUTTON_POSITIVE)
		settle()
		assertEquals("app.sample.launcher", AppConfig.launcherPackage)
		// Two rows means the reload delivered the sample config's two apps.
		assertEquals(2, activity.find<RecyclerView>(R.id.recyclerMain).adapter!!.itemCount)
	}

	@Test
	fun optionsMenuRatesUninstallsAndOpensPolicy() {
		val activity = start().get()
		activity.find<ImageButton>(R.id.options).performClick()
		val popup = ShadowPopupMenu.getLatestPopupMenu()
		// Items 0 to 2 in order are rate this app, uninstall through a package: URI, and the
		// privacy policy page.
		val expected = listOf(store + activity.packageName, "package:" + activity.packageName, "https://themes.example/privacy-policy")
		for (i in 0..2) {
			assertTrue(shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(i)))
			assertEquals(expected[i], activity.started().dataString)
		}
	}

	@Test
	fun moreAppsRowOpensItsStorePage() {
		val activity = start().get()
		activity.find<RecyclerView>(R.id.recyclerMain).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
		assertEquals(store + "app.sample.blueocean", activity.started().dataString)
	}

	@Test
	fun ratingPromptFollowsApplyAndKeepsItsGaps() {
		val now = System.currentTimeMillis()
		val prefs = prefs()
		// A recorded apply is what lets the prompt appear on the next start.
		prefs.edit().putLong("apply_yes_time", now).commit()
		val activity = start().get()
		val prompt = dialog()
		assertEquals("Does this Theme deserve your rating?", shadowOf(prompt).title.toString())
		assertEquals(1, prefs.getInt("total_asked_for_rate_count", 0))
		click(prompt, DialogInterface.BUTTON_POSITIVE)
		// Rating stores rate_yes_time before opening this app's store page.
		assertTrue(prefs.getLong("rate_yes_time", 0) >= now)
		assertEquals(store + activity.packageName, activity.started().dataString)

		start()
		// Right after a rating no new prompt appears, so the latest dialog is still the first one.
		assertSame(prompt, dialog())
		// 600000 ms is ten minutes since the last prompt and rating, which is still too soon.
		prefs.edit().putLong("dialog_show_time", now - 600000).putLong("rate_yes_time", now - 600000).commit()
		start()
		assertSame(prompt, dialog())
		// With four asks and a rating 7200000 ms (two hours) ago nothing shows, while three asks
		// with the same gap bring the prompt back, so the count caps it.
		prefs.edit().putInt("total_asked_for_rate_count", 4).putLong("rate_yes_time", now - 7200000).commit()
		start()
		assertSame(prompt, dialog())
		prefs.edit().putInt("total_asked_for_rate_count", 3).commit()
		val later = start().get()
		click(dialog(), DialogInterface.BUTTON_NEGATIVE)
		assertFalse(dialog().isShowing)
		// Declining closes the prompt without opening a store page.
		assertNull(later.started())
	}

	@Test
	fun failedLoadResetsApplyAndLateResultIsDropped() {
		val controller = start()
		val activity = controller.get()
		installLauncher(activity)
		AppConfig.configUrl = missing
		AppConfig.loadData(activity.view)
		settle()
		// The failed load posts resetApplyButton, which brings back the ad label even though the
		// launcher is installed.
		assertEquals(activity.getString(R.string.apply_ad), activity.text(R.id.applyButton))

		AppConfig.configUrl = config
		AppConfig.loadData(activity.view)
		// The sleep lets the second load finish reading before destroy. The unchanged label then
		// shows that its posted result was skipped once the activity was gone.
		Thread.sleep(200)
		controller.destroy()
		settle()
		assertEquals(activity.getString(R.string.apply_ad), activity.text(R.id.applyButton))
	}
}
