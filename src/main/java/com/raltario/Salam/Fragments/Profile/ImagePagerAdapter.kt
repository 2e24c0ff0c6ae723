/*
 * Shows a list of Firebase Storage paths as pager pages, each a padded ImageView that Glide fills
 * with the image at that path. instantiateItem adds the view to the container and returns that
 * same view as the page key. destroyItem removes it, and isViewFromObject matches pages by
 * equality, so each key and its view are always one object.
 */
package com.raltario.Salam.Fragments.Profile

import androidx.viewpager.widget.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.raltario.Salam.GlideApp
import com.raltario.Salam.Utils.ViewUtils
import com.google.firebase.storage.FirebaseStorage

class ImagePagerAdapter(private val images: List<String>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val imageView = ImageView(container.context)
        val padding = ViewUtils.dpToPx(24)
        imageView.setPadding(padding, padding, padding, padding)

        // Each entry is a Firebase Storage path that Glide loads, with corners rounded
        // to 20dp inside 24dp of padding.
        GlideApp.with(container.context)
                .load(FirebaseStorage
                        .getInstance()
                        .getReference(images[position]))
                .transform(RoundedCorners(ViewUtils.dpToPx(20)))
                .into(imageView)

        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as ImageView)
    }

    override fun getCount(): Int {
        // The page count is the list length, so an empty list gives a pager with no pages.
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as ImageView
    }
}
