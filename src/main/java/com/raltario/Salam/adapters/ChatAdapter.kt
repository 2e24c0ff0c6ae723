/*
 * Feeds a RecyclerView with the chats ChatService returns for the current userId, one chat_cell
 * row per chat. The chats list is replaced wholesale by reloadChats, which runs whenever userId is
 * assigned and redraws every row. onBindViewHolder fills each row from the Chat at that position.
 * It also attaches fresh click and long-click listener objects, which pass the holder's position,
 * read at event time, to the two callbacks. Each holder also builds a two-item context menu tagged
 * with its position.
 */
package com.raltario.Salam.adapters

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import android.text.format.DateUtils
import android.util.Log
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.firebase.storage.FirebaseStorage
import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Services.ChatService
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.callbacks.ChatItemActionCallback
import com.raltario.Salam.callbacks.ChatItemClickCallback

class ChatAdapter (fragment: Fragment, data: List<Chat>, userId: String?,
                   listener: ChatItemClickCallback, internal val longClickListener: ChatItemActionCallback)
    : RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {

    private val fragment: Fragment = fragment
    private var chats: List<Chat> = data
    internal val clickListener: ChatItemClickCallback = listener

    // Changing the user reloads the chat list.
    var userId: String? = userId
        set(value) {
            // The field must be set before reloading, since reloadChats reads userId.
            field = value
            reloadChats()
        }

    public fun reloadChats() {
        chats = ChatService.getChats(userId)
        // Signals that everything changed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {

        Log.d("DROPLETDEBUG", "Binding Chat View Holder: $position")

        val chat = chats[position]
        holder.nameLabel.text = chat.opponent.name
        // The relative part uses a minimum resolution of one day and is followed by the time of
        // day.
        holder.dateLabel.text = DateUtils.getRelativeDateTimeString(fragment.context, chat.updated_at.time, DateUtils.DAY_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, 0)
        // Two sentinel texts map to string resources, and anything else maps to 0, meaning the
        // text is shown as stored. For example, CHAT_LAST_MESSAGE_ATTACHMENT shows the localized
        // resource, while "hi" shows "hi".
        val text = when (chat.last_message_text) {
            "CHAT_LAST_MESSAGE_LOCATION_ATTACHMENT" -> R.string.CHAT_LAST_MESSAGE_LOCATION_ATTACHMENT
            "CHAT_LAST_MESSAGE_ATTACHMENT" -> R.string.CHAT_LAST_MESSAGE_ATTACHMENT
            else -> 0
        }
        holder.messageLabel.text = if (text == 0) chat.last_message_text else (fragment.getString(text))
        // GONE rather than INVISIBLE, so the indicator's space collapses when there is nothing
        // unread.
        holder.unreadIndicator.visibility = if (chat.haveUnreadMessages()) View.VISIBLE else View.GONE
        // Only the first image is loaded, cropped to fill. A chat with no images clears the image
        // view, so a recycled row drops the last chat's picture.
        chat.opponent.images.firstOrNull()?.let {
            val request = GlideApp.with(fragment).load(FirebaseStorage.getInstance().getReference(it))
            request.centerCrop()
            request.into(holder.chatImageView)
        } ?: GlideApp.with(fragment).clear(holder.chatImageView)

        // The listeners keep the holder, not this position, so a row that has moved reports its
        // current position.
        holder.rootView.setOnClickListener(ChatClickListener(this, holder))
        holder.rootView.setOnLongClickListener(ChatLongClickListener(this, holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.chat_cell, parent, false)
        return ChatViewHolder(v)
    }

    override fun getItemCount(): Int {
        return chats.size
    }


    class ChatViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView), View.OnCreateContextMenuListener {

        val chatImageView: ImageView = rootView.findViewById(ViewIds.chatCellImageView)
        val nameLabel: TextView = rootView.findViewById(ViewIds.chatNameLabel)
        val messageLabel: TextView = rootView.findViewById(ViewIds.messageLabel)
        val dateLabel: TextView = rootView.findViewById(ViewIds.dateLabel)
        val unreadIndicator: ImageView = rootView.findViewById(ViewIds.chatCellUnreadIndicator)

        init {  rootView.setOnCreateContextMenuListener(this) }

        override fun onCreateContextMenu(
            menu: ContextMenu?,
            view: View?,
            info: ContextMenu.ContextMenuInfo?
        ) {
            // The group id carries the row position, so the menu handler can tell which chat was
            // chosen; item ids 1 and 2 tell the two actions apart.
            menu?.add(this.adapterPosition, 1, 0, "Report")
            menu?.add(this.adapterPosition, 2, 0, "Unmatch")
        }
    }
}
