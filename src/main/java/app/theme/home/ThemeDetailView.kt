/*
 * Builds the theme detail screen by inflating its layout once, after which bindActivity must be
 * called before anything else, because it sets the activity that the adapters, listeners and
 * preference reads use. bindActivity wires up the app list, two screenshot carousels that steer
 * each other, the share, options and apply buttons and a banner ad. It also decides whether a
 * rating prompt is due and passes this view to AppConfig.loadData. showApps takes a list of items,
 * fills in the counts and the apply label, and shows the rating dialog when one was judged due.
 */
package app.theme.home

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.common.util.isPackageInstalled

import com.squareup.picasso.Picasso
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerListener

import cytalio.red.lipstick.themeart.R

import java.util.Arrays

class ThemeDetailView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
	/**
	 * Each lookup is lazy, so it runs on first access, after init has inflated layout_theme.
	 */
	private val ad: FrameLayout by lazy { findViewById<FrameLayout>(R.id.adContainer) }
	private val adView: Banner by lazy { findViewById<Banner>(R.id.adView) }
	private val recyclerScreens: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerScreens) }
	private val recyclerview: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerMain) }
	private val recyclerOver: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerOver) }
	private val btnApply: Button by lazy { findViewById<Button>(R.id.applyButton) }
	private val tvDlCount: TextView by lazy { findViewById<TextView>(R.id.tvDownloads) }
	private val tvRating: TextView by lazy { findViewById<TextView>(R.id.tvRating) }
	private val overLayout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.fullImageOverlay) }
	private val mainAdapter by lazy { AppListAdapter() }
	/**
	 * Tapping a small screenshot scrolls the full-size list to the same index and shows the
	 * overlay; overPreviewAdapter does the reverse and hides it, so both carousels end on the same
	 * screenshot.
	 */
	private val previewAdapter by lazy {
		PreviewAdapter(R.layout.row_column_2) {
			recyclerOver.scrollToPosition(it)
			overLayout.visibility = View.VISIBLE
		}
	}

	private val overPreviewAdapter by lazy {
		PreviewAdapter(R.layout.row_screen_full) {
			recyclerScreens.scrollToPosition(it)
			hide_overlay()
		}
	}

	/**
	 * Set only by bindActivity; as a lateinit property, reading it earlier throws, which is why
	 * bindActivity assigns it before using any helper that touches it.
	 */
	lateinit var activity:Activity

	init {
		FrameLayout.inflate(context, R.layout.layout_theme, this)
	}

	fun bindActivity(ac:Activity) {
		activity = ac

		overLayout.setVisibility(View.INVISIBLE)
		recyclerview.setAdapter(mainAdapter)
		recyclerScreens.adapter = previewAdapter
		recyclerOver.adapter = overPreviewAdapter

		ScreenSnapHelper().attachToRecyclerView(recyclerOver)
		// This must follow the activity assignment because it reads preferences through the
		// activity; its result waits in ratingPromptDue until showApps runs.
		updateRatingPromptDue()
		ViewCompat.setNestedScrollingEnabled(recyclerview, false)
		findViewById<ImageButton>(R.id.share).setOnClickListener(ThemeButtonListener(0, this))
		findViewById<ImageButton>(R.id.options).setOnClickListener { view->
			val menu = PopupMenu(activity, view)
			// The ids are generated anew on each tap, so the click handler compares against these
			// local values rather than fixed constants.
			val rate = ViewCompat.generateViewId()
			val uninstall = View.generateViewId()
			val policy = View.generateViewId()
			menu.getMenu().add(1, rate, 1, "Rate")
			menu.getMenu().add(1, uninstall, 1, "Uninstall")
			menu.getMenu().add(1, policy, 1, "Privacy Policy")
			menu.setOnMenuItemClickListener { item->
				if (item != null) {
					val id = item.itemId
					if (id == rate) {
						AppConfig.rateApp(activity, ac.packageName)
					} else if (id == uninstall) {
						try {
							activity.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.packageName)))
						} catch (e:Exception) {}
					} else if (id == policy) {
						try {
							activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://themes.example/privacy-policy")))
						} catch (e:Exception) {}
					}
					// Any non-null item counts as handled, even one whose id matches none of the
					// three branches.
					return@setOnMenuItemClickListener true
				}
				return@setOnMenuItemClickListener false
			}

			menu.show()
		}

		btnApply.setOnClickListener(ThemeButtonListener(1, this))

		AppConfig.loadData(this)
		// The ad container appears only once an ad arrives and is removed from layout if loading
		// fails.
		adView.setBannerListener(object : BannerListener {
			override fun onReceiveAd(view: View) {
				ad.visibility = VISIBLE
			}

			override fun onFailedToReceiveAd(view: View) {
				ad.visibility = GONE
			}

			override fun onImpression(view: View?) {}
			override fun onClick(view: View?) {}
		});
		adView.loadAd();
	}

	/**
	 * Returns true only when the overlay was visible and is now hidden; false means nothing
	 * changed.
	 */
	fun hide_overlay():Boolean {
		if (overLayout.getVisibility() == VISIBLE) {
			overLayout.setVisibility(INVISIBLE)
			return true
		}
		return false
	}

	fun resetApplyButton() {
		this.btnApply.setText(R.string.apply_ad)
	}

	fun showApps(result:List<AppItem>) {
		mainAdapter.submitList(result)
		AppConfig.let {
			tvDlCount.text = "${it.downloadCount}+ Downloads"
			tvRating.text = "${it.ratingCount} Ratings"

			val launcher_package = it.launcherPackage
			// The label starts as apply_ad and switches to apply_normal only when a launcher
			// package is named and installed, so a null package keeps apply_ad.
			var text = R.string.apply_ad
			if (launcher_package != null) {
				if (isPackageInstalled(activity, launcher_package)) {
					text = R.string.apply_normal
				}
			}
			btnApply.setText(text)
		}

		// ratingPromptDue is computed once in bindActivity, and this resets it so a later showApps
		// in the same view does not ask again.
		if (ratingPromptDue) {
			ratingPromptDue = false
			// Recording the show time and the count feeds the gaps checked in
			// updateRatingPromptDue.
			val prefs = activity.getSharedPreferences("custom_shared_preference", Activity.MODE_PRIVATE)
			prefs.edit().putLong("dialog_show_time", System.currentTimeMillis())
				.putInt("total_asked_for_rate_count", prefs.getInt("total_asked_for_rate_count", 0) + 1).apply()
			val builder = AlertDialog.Builder(activity)
				.setTitle("Does this Theme deserve your rating?")
				.setMessage("If you think that " + activity.getResources().getString(R.string.app_name) + " deserves a your applaud,\n" + "Please give us the time to rate this theme with your encouraging words,Thanks:)")
				.setPositiveButton("Rate", RateClickListener(this))
				.setNegativeButton("Later", null)
			val dialog = builder.create()
			dialog.show()
		}
	}

	/**
	 * Defaults to false, so showApps shows no dialog unless updateRatingPromptDue has set this.
	 */
	var ratingPromptDue:Boolean = false
	private fun updateRatingPromptDue() {
		val prefs = activity.getSharedPreferences("custom_shared_preference",
			Activity.MODE_PRIVATE)
		val apply_timestamp = prefs.getLong("apply_yes_time", 0)
		val rateTime = prefs.getLong("rate_yes_time", 0)
		val dialog_timestamp = prefs.getLong("dialog_show_time", 0)
		val asked_for_rate_count = prefs.getInt("total_asked_for_rate_count", 0)
		var show_dialog = false
		// A prompt is considered only after an apply newer than the last prompt; with no stored
		// values both read 0 and the check fails, so no prompt appears before the first apply.
		if (apply_timestamp > dialog_timestamp) {
			var phaseTerm: Long = 0
			if (asked_for_rate_count > 3) { //IF DIALOG SHOWN MORE THAN THRICE INCREASE THE PHASE TERM
				phaseTerm = asked_for_rate_count.toLong() * 5 * 3600000 //SHOW IT AFTER N HOURS
			} else phaseTerm = 900000 //For the first 3 attempts show this after 15 minutes
			val current = System.currentTimeMillis()
			// Both gaps must pass: with 5 prompts so far, the gap since rate_yes_time must exceed
			// 5 × 5 × 3,600,000 = 90,000,000 ms (25 hours), and the gap since the last prompt must
			// exceed 300,000 ms (5 minutes).
			show_dialog = current - rateTime > phaseTerm && current - dialog_timestamp > 300000
		}
		ratingPromptDue = show_dialog
	}

	inner class AppListAdapter : ListAdapter<AppItem, AppViewHolder>(AppItemDiff()) {
		override fun onCreateViewHolder(parent: ViewGroup, type:Int): AppViewHolder = AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_column, parent, false))

		override fun onBindViewHolder(holder: AppViewHolder, position: Int) = holder.let {
			val match = getItem(position)

			it.title.text = match.title
			Picasso.with(activity).load(match.image)
				.into(it.image, null)

			it.itemView.setOnClickListener(AppItemClickListener(this, match))
		}
	}

	inner class PreviewAdapter(val layoutId:Int, val onItemClick: (Int) -> Unit):RecyclerView.Adapter<ScreenViewHolder>() {
		/**
		 * The same five asset names back both carousels, so a position passed between them through
		 * onItemClick points to the same screenshot.
		 */
		val screens = Arrays.asList("screen_1.webp","screen_2.webp","screen_3.webp","screen_4.webp","screen_5.webp")
		override fun getItemCount():Int = screens.size

		override fun onCreateViewHolder(parent: ViewGroup, type:Int):ScreenViewHolder= ScreenViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

		override fun onBindViewHolder(holder: ScreenViewHolder, position:Int) = holder.let {
			Picasso.with(activity).load("file:///android_asset/screens/" + screens[position]).
				into(it.image, null)
			it.itemView.setOnClickListener { onItemClick(position) }
		}
	}

}
