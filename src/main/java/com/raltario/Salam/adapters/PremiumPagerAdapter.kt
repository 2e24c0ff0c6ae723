/*
 * Supplies four fixed pages to a ViewPager, each inflated from one layout and filled with an
 * image, title and subtitle picked by position. instantiateItem inflates a page, adds it to the
 * container and returns the view itself as the page key, which isViewFromObject compares against
 * and destroyItem removes. showBadge is fixed at construction and decides whether the image shows
 * on every page. Strings come from mContext, while the inflater comes from the container's
 * context.
 */
package com.raltario.Salam.adapters

import android.content.Context
import androidx.viewpager.widget.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class PremiumPagerAdapter(private val showBadge:Boolean, private val mContext:Context):PagerAdapter(){



    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val inflater = container.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Passing false keeps the view unattached here so it can be returned as the page key; it
        // is attached once by addView below.
        val itemView = inflater.inflate(R.layout.pager_premium_features_likes,
                container, false)

        val imageView = itemView.findViewById<ImageView>(ViewIds.premiumPagerImageView)
        // Visibility is set before the when, and setting a drawable below does not change it, so
        // with showBadge false the image stays hidden on every page.
        imageView.visibility = if (showBadge) View.VISIBLE else View.GONE

        // Only positions 0 to 3 are handled, matching getCount; any other position would keep the
        // layout's default image and text.
        when (position) {
            0 -> {
                itemView.findViewById<ImageView>(ViewIds.premiumPagerImageView).apply {
                    setImageResource(R.drawable.ic_upgradelikeslarge)
                }
                itemView.findViewById<TextView>(ViewIds.premiumPagerTitle).apply {
                    text = mContext.getString(R.string.PREMIUM_SLIDER_HEADING_1)
                }
                itemView.findViewById<TextView>(ViewIds.premiumPagerSubtitle).apply {
                    text = mContext.getString(R.string.PREMIUM_SLIDER_SUBHEADING_1)
                }
            }
            1 -> {
                itemView.findViewById<ImageView>(ViewIds.premiumPagerImageView).apply {
                    setImageResource(R.drawable.ic_upgradesuperlikeslarge)
                }
                itemView.findViewById<TextView>(ViewIds.premiumPagerTitle).apply {
                    text = mContext.getString(R.string.PREMIUM_SLIDER_HEADING_2)
                }
                itemView.findViewById<TextView>(ViewIds.premiumPagerSubtitle).apply {
                    text = mContext.getString(R.string.PREMIUM_SLIDER_SUBHEADING_2)
                }
            }
            2 -> {
                itemView.findViewById<ImageView>(ViewIds.premiumPagerImageView).apply {
                    setImageResource(R.drawable.ic_upgradepassportlarge)
                }
                itemView.findViewById<TextView>(ViewIds.premiumPagerTitle).apply {
                    text = mContext.getString(R.string.PREMIUM_SLIDER_HEADING_3)
                }
                itemView.findViewById<TextView>(ViewIds.premiumPagerSubtitle).apply {
                    text = mContext.getString(R.string.PREMIUM_SLIDER_SUBHEADING_3)
                }
            }
            3 -> {
                itemView.findViewById<ImageView>(ViewIds.premiumPagerImageView).apply {
                    setImageResource(R.drawable.ic_upgraderewindlarge)
                }
                itemView.findViewById<TextView>(ViewIds.premiumPagerTitle).apply {
                    text = mContext.getString(R.string.PREMIUM_SLIDER_HEADING_4)
                }
                itemView.findViewById<TextView>(ViewIds.premiumPagerSubtitle).apply {
                    text = mContext.getString(R.string.PREMIUM_SLIDER_SUBHEADING_4)
                }
            }
        }

        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(itemView)
        return itemView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Comparing with == works because the key returned by instantiateItem is the page view
        // itself.
        return view == `object` as View
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Views are not cached, so a page removed here is inflated again when the pager next needs
        // it.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        // Must stay equal to the number of branches in instantiateItem.
        return 4
    }
}
