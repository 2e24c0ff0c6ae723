package com.raltario.Salam.adapters

import android.content.res.ColorStateList
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.g
import com.bumptech.glide.request.RequestOptions
import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Model.MessageType
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.fragments.ChatItemClickCallback
import c.c.b.d.c_2

/**
 * Renders chat.messages and reads chat again on every call, so the list changes only through
 * updateChat or updateChatFrom.
 */
class ChatAdapter2(private val mContext: Fragment, private var chat: Chat, val listener:ChatItemClickCallback):RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    //region override method
    override fun getItemViewType(position: Int): Int {
        val message = chat.messages[position]

        // With no current user the uid is null, so any message with a non-null senderId counts as
        // incoming.
        return if (chat.messages[position].senderId != AuthService.getCurrentUser()?.uid){
            if (message.type == MessageType.text) 0 else 1
        }else{
            if (message.type == MessageType.text) 2 else 3
        }
    }

    override fun getItemCount(): Int {
        return chat.messages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View
        // The else branch covers type 0 and any unknown number, so those always get an incoming
        // text layout.
        return when(viewType){
        //incoming picture
            1 -> {view = LayoutInflater.from(parent.context).inflate(R.layout.incoming_attachment_messsage, parent, false)
            IncomingAttachmentHolder(view)}
        //outgoing text
            2 -> {view = LayoutInflater.from(parent.context).inflate(R.layout.outgoing_text_message, parent, false)
            OutgoingTextHolder(view)}
        //outgoing picture
            3 -> {view = LayoutInflater.from(parent.context).inflate(R.layout.outgoing_attachment_message, parent, false)
            OutgoingAttachmentHolder(view)}
        //incoming text
            else -> {view = LayoutInflater.from(parent.context).inflate(R.layout.incoming_text_message, parent, false)
            IncomingTextHolder(view)}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = chat.messages[position]

        // Each branch casts to the holder class built for the same number in onCreateViewHolder.
        // The numbers must stay in step with getItemViewType, or the cast throws
        // ClassCastException.
        when(holder.h()){

        //bind incoming text
            0 -> {(holder as IncomingTextHolder).apply {
                messageLabel.text = message.text
                // The minResolution of a day makes the relative part count in days, not minutes or
                // hours.
                dateLabel.text = DateUtils.getRelativeDateTimeString(mContext.l(),message.getTimestamp().time, DateUtils.DAY_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, 0)
                // If the opponent has no image, profileImage is not reloaded here.
                chat.opponent.images.firstOrNull()?.also {
                    GlideApp.with(mContext)
                            .load(c_2.b().a(it))
                            .circleCrop()
                            .into(profileImage)
                }
            }}

        //bind incoming attachment
            1 -> {(holder as IncomingAttachmentHolder).apply {

                dateLabel.text = DateUtils.getRelativeDateTimeString(mContext.l(),message.getTimestamp().time, DateUtils.DAY_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, 0)
                chat.opponent.images.firstOrNull()?.also {
                    GlideApp.with(mContext)
                            .load(c_2.b().a(it))
                            .circleCrop()
                            .into(profileImage)
                }
                when(message.type){
                    MessageType.location -> {
                        // A location message shows a fixed icon tinted dark purple rather than a
                        // loaded thumbnail.
                        attachmentImage.setImageResource(R.drawable.ic_currentlocationicon)
                        ImageViewCompat.setImageTintList(attachmentImage, ColorStateList.valueOf(ContextCompat.getColor(mContext.ma(), R.color.darkPurple)))
                    }
                    else -> {
                        // If the message has no thumbnail reference, attachmentImage is not loaded
                        // here.
                        message.attachmentThumbRef?.also {
                            // Integer division truncates the density factor. At 480 dpi the radius
                            // is 3 * 19 = 57 px. At 240 dpi it is 1 * 19 = 19 px, not 28.5. Below
                            // 160 dpi it is 0.
                            val cornerRadius = ((mContext.resources.displayMetrics.densityDpi / 160) * 19)
                            val options = RequestOptions().transforms(g(), RoundedCorners(cornerRadius))
                            GlideApp.with(mContext)
                                    .load(c_2.b().a(it))
                                    .apply(options)
                                    .into(attachmentImage)
                        }

                        // A recycled holder may still carry the location tint, so the tint is
                        // cleared before a picture is shown.
                        ImageViewCompat.setImageTintList(attachmentImage, null)
                    }
                }
                // Each bind replaces the click listener, so the listener always refers to the
                // current holder.
                view.setOnClickListener(IncomingAttachmentClickListener(this, this@ChatAdapter2, message))
            }}

        //bind outgoing text
            2 -> {(holder as OutgoingTextHolder).apply {
                messageLabel.text = message.text
                dateLabel.text = DateUtils.getRelativeDateTimeString(mContext.l(),message.getTimestamp().time, DateUtils.DAY_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, 0)
            }}

        //bind outgoing attachment

            3 -> {(holder as OutgoingAttachmentHolder).apply {
                dateLabel.text = DateUtils.getRelativeDateTimeString(mContext.l(),message.getTimestamp().time, DateUtils.DAY_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, 0)
                when(message.type){
                    MessageType.location -> {
                        attachmentImage.setImageResource(R.drawable.ic_currentlocationicon)
                        // Outgoing location icons are tinted white, unlike the dark purple used
                        // for incoming ones.
                        ImageViewCompat.setImageTintList(attachmentImage, ColorStateList.valueOf(ContextCompat.getColor(mContext.ma(), android.R.color.white)))
                    }
                    else -> {
                        message.attachmentThumbRef?.also {
                            val cornerRadius = ((mContext.resources.displayMetrics.densityDpi / 160) * 19)
                            val options = RequestOptions().transforms(g(), RoundedCorners(cornerRadius))
                            GlideApp.with(mContext)
                                    .load(c_2.b().a(it))
                                    .apply(options)
                                    .into(attachmentImage)
                        }

                        // Clears any tint left over from a location message bound to this recycled
                        // holder.
                        ImageViewCompat.setImageTintList(attachmentImage, null)
                    }
                }
                view.setOnClickListener(OutgoingAttachmentClickListener(this, this@ChatAdapter2, message))
            }}
        }
    }

    //endregion
    //region outgoing text message view holder class

    class OutgoingTextHolder(private val view: View):RecyclerView.ViewHolder(view) {

        var messageLabel = view.findViewById<TextView>(ViewIds.outgoingTextMessageLabel)
        var dateLabel = view.findViewById<TextView>(ViewIds.outgoingTextMessageDateLabel)
    }

    //endregion
    //region outgoing attachment message view holder class

    class OutgoingAttachmentHolder(val view: View):RecyclerView.ViewHolder(view) {

        var attachmentImage = view.findViewById<ImageView>(ViewIds.outgoingAttachmentImageView)
        var dateLabel = view.findViewById<TextView>(ViewIds.outgoingAttachmentMessageDateLabel)
    }

    //endregion
    //region incoming text message holder class

    class IncomingTextHolder(private val view: View):RecyclerView.ViewHolder(view) {
        var profileImage = view.findViewById<ImageView>(ViewIds.incomingTextMessageProfileImageView)
        var messageLabel = view.findViewById<TextView>(ViewIds.incomingTextMessageLabel)
        var dateLabel = view.findViewById<TextView>(ViewIds.incomingTextMessageDateLabel)
    }

    //endregion
    //region incoming attachment message holder class

    class IncomingAttachmentHolder(val view: View):RecyclerView.ViewHolder(view) {

        var profileImage = view.findViewById<ImageView>(ViewIds.incomingAttachmentMessageProfileImageView)
        var attachmentImage = view.findViewById<ImageView>(ViewIds.incomingAttachmentImageView)
        var dateLabel = view.findViewById<TextView>(ViewIds.incomingAttachmentMessageDateLabel)
    }

    //endregion

    //region Methods

    fun updateChat(updatedChat: Chat){
        // The chat is swapped before notifying, so rebinding reads the new messages.
        this.chat = updatedChat
        notifyDataSetChanged()
    }
    fun updateChatFrom(updatedChat: Chat, position: Int){
        // The chat is swapped first, so the following notification binds against updatedChat.
        this.chat = updatedChat
        a(0, position)
    }

    //endregion
}
