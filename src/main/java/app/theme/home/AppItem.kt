/*
 * Holds one promoted app's title, image and package, lets DiffUtil match rows by package and
 * compare them by full equality, and caches the views that app rows and screenshot cells bind.
 */
package app.theme.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cytalio.red.lipstick.themeart.R

data class AppItem(val title: String, val image: String, val packageName: String)

class AppItemDiff : DiffUtil.ItemCallback<AppItem>() {
	/**
	 * The package is the identity, so a changed title or image updates the same row instead of
	 * replacing it.
	 */
	override fun areItemsTheSame(oldItem: AppItem, newItem: AppItem) = oldItem.packageName == newItem.packageName
	override fun areContentsTheSame(oldItem: AppItem, newItem: AppItem) = oldItem == newItem
}

class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
	val title: TextView = view.findViewById(R.id.title)
	val image: ImageView = view.findViewById(R.id.image)
}

class ScreenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
	val image: ImageView = view.findViewById(R.id.image)
}

/** Settles the full-screen pager on one screenshot per swipe. */
class ScreenSnapHelper : PagerSnapHelper()
