/*
 * Supplies profile cards for a list of users to an adapter-backed view. getView either inflates a
 * new card or reuses one handed back, keeps the card's child lookups in a holder stored in the
 * view's tag, and binds the user at that position. setItems swaps the whole list and invalidates
 * the data set, so counts and items are then read from the new list.
 */
package com.raltario.Salam.Fragments.Matching

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.alvovia.dropletsdk.Model.User
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.google.firebase.storage.FirebaseStorage

class ProfileCardAdapter(private val context: Context, data: List<User>) : BaseAdapter() {

    private var items: List<User> = data

    fun setItems(data: List<User>) {
        items = data
        // Tells the attached view that its current data set is no longer valid; the new list is
        // read through getCount and getItem afterwards.
        notifyDataSetInvalidated()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): User {
        return items[position]
    }

    /**
     * Ids are just positions, so they are not stable across setItems: position 0 has id 0
     * whichever user is there.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: DataViewHolder
        val rowView: View
        if (convertView == null) {
            rowView = LayoutInflater.from(parent.context).inflate(R.layout.profile_card, parent, false)

            viewHolder = DataViewHolder(rowView)
            rowView.tag = viewHolder
        }
        else {
            // A reused view must carry the DataViewHolder set when it was inflated above; any
            // other tag would make this cast fail.
            viewHolder = convertView.tag as DataViewHolder
            rowView = convertView
        }
        val item = getItem(position)
        viewHolder.bind(context, item)
        return rowView
    }

    /**
     * Extends RecyclerView.ViewHolder only to get itemView; the card's child views are looked up
     * once, when the holder is built.
     */
    class DataViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val container = itemView.findViewById<ConstraintLayout>(ViewIds.containingView)
        private val profileImageView = itemView.findViewById<ImageView>(ViewIds.cardProfileImageView)
        private val nameLabel = itemView.findViewById<TextView>(ViewIds.cardNameLabel)
        private val ageLabel = itemView.findViewById<TextView>(ViewIds.ageLabel)
        private val superLikeIcon = itemView.findViewById<ImageView>(ViewIds.superLikeIcon)
        private val superLikeText = itemView.findViewById<TextView>(ViewIds.superLikeText)
        private val leftTapView = itemView.findViewById<View>(ViewIds.leftImageTapView)
        private val rightTapView = itemView.findViewById<View>(ViewIds.rightImageTapView)

        fun bind(context: Context, user: User) {
            nameLabel.text = user.name
            ageLabel.text = user.age.toString()

            // Load the image into the image view
            user.images.firstOrNull()?.let {
                // Scales a 15 dp radius to pixels: at 480 dpi, 480 / 160 * 15 = 45 px, with the
                // fraction dropped by toInt.
                val cornerRadius = (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 15).toInt()
                val requestOptions = RequestOptions().transforms(CenterCrop(), RoundedCorners(cornerRadius))

                GlideApp.with(context).load(FirebaseStorage.getInstance().getReference(it)).diskCacheStrategy(DiskCacheStrategy.ALL).apply(requestOptions).into(profileImageView)
            } ?: GlideApp.with(context).clear(profileImageView) // a recycled card drops the last user's photo

            // If the user has superliked me, then change the background
            if (user.isSuperlike) {
                container.setBackgroundResource(R.drawable.profile_card_superlike_bg)
                superLikeIcon.visibility = View.VISIBLE
                superLikeText.visibility = View.VISIBLE
            }
            else {
                // This branch resets the background and both super-like views too, since a reused
                // card would otherwise keep the last user's super-like look.
                container.background = null
                superLikeIcon.visibility = View.GONE
                superLikeText.visibility = View.GONE
            }
        }
    }
}
