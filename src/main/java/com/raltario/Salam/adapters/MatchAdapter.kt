/*
 * Feeds a RecyclerView with the matches ChatService returns for the current userId, one
 * new_match_cell per item. The adapter always reports at least four items. Positions past the end
 * of the list are bound as placeholders with no text, no unread dot, a placeholder image and no
 * click listener. Real matches get a name, an unread dot, the first profile image and a listener
 * that forwards the tapped position.
 */
package com.raltario.Salam.adapters

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.firebase.storage.FirebaseStorage
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Services.ChatService
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.callbacks.ChatItemClickCallback

class MatchAdapter(fragment: Fragment, data: List<Chat>,
                                                                                  userId: String?,
                   listener: ChatItemClickCallback
) : RecyclerView.Adapter<MatchAdapter.MatchViewHolder>() {

    private val fragment: Fragment = fragment
    private var matches: List<Chat> = data
    internal val clickListener: ChatItemClickCallback = listener

    // Changing the user reloads the match list.
    var userId: String? = userId
        set(value) {
            // The field is set first because reloadMatches reads userId when fetching.
            field = value
            reloadMatches()
        }

    public fun reloadMatches() {
        matches = ChatService.getMatches(userId)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        // getOrNull returns null for placeholder positions; with two matches, positions 2 and 3
        // take the else branch.
        val match = matches.getOrNull(position)
        if (match != null) {
            holder.nameLabel.text = match.opponent.name
            holder.unreadIndicator.visibility = if (match.haveUnreadMessages()) View.VISIBLE else View.GONE
            // Only the first image is used. With no images, the view and any load still pending
            // on it are cleared.
            match.opponent.images.firstOrNull()?.let {
                val request = GlideApp.with(fragment).load(FirebaseStorage.getInstance().getReference(it))
                request.centerCrop()
                // Glide's ALL strategy caches both the fetched data and the cropped result on
                // disk.
                request.diskCacheStrategy(DiskCacheStrategy.ALL)
                request.into(holder.profileImageView)
            } ?: GlideApp.with(fragment).clear(holder.profileImageView)
            holder.rootView.setOnClickListener(MatchClickListener(this, holder))
        } else {
            // empty view, hide content
            holder.nameLabel.text = ""
            // Every field is reset because the holder may be recycled from a row that showed a
            // real match.
            holder.unreadIndicator.visibility = View.GONE
            holder.profileImageView.setImageResource(R.drawable.image_placeholder_circular)
            // Removes any listener a previous bind attached, so a tap on a placeholder does not
            // reach the callback.
            holder.rootView.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.new_match_cell, parent, false)
        return MatchViewHolder(v)
    }

    // At least four cells are shown; positions without a match show a placeholder.
    override fun getItemCount(): Int {
        // Example: zero matches yields four placeholder cells, and six matches yields six cells.
        return Math.max(matches.size, 4)
    }


    /**
     * Unlike the chat holder, this one registers no context menu.
     */
    class MatchViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val nameLabel: TextView = rootView.findViewById(ViewIds.textView)
        val profileImageView: ImageView = rootView.findViewById(ViewIds.editProfileImageView2)
        val unreadIndicator: ImageView = rootView.findViewById(ViewIds.matchCellUnreadIndicator)
    }
}
