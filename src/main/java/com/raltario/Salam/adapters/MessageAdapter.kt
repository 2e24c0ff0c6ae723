/*
 * Feeds a RecyclerView with one row per chat message, choosing among four layouts by whether the
 * current user sent the message and whether it is text. getItemViewType encodes that choice as 0
 * to 3, onCreateViewHolder inflates the matching holder and onBindViewHolder casts back to it, so
 * all three must agree on the numbers. Profile pictures and attachment thumbnails are
 * StorageReferences loaded through GlideApp, and taps on attachment rows go to click listeners
 * built from the holder, this adapter and the message.
 */
package com.raltario.Salam.adapters

import android.content.res.ColorStateList
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Model.MessageType
import com.alvovia.dropletsdk.Services.AuthService
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.callbacks.ChatItemClickCallback
import com.google.firebase.storage.FirebaseStorage

/**
 * Renders chat.getMessages() and reads chat again on every call, so the list changes only through
 * updateChat or updateChatFrom.
 */
class MessageAdapter(private val mContext: Fragment, private var chat: Chat, val listener:ChatItemClickCallback):RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    //region override method
    override fun getItemViewType(position: Int): Int {
        val message = chat.getMessages()[position]

        // With no current user the uid is null, so any message with a non-null senderId counts as
        // incoming.
        return if (chat.getMessages()[position].senderId != AuthService.currentUser?.uid){
            // Worked example: an image message from the other user gives 1 and a text message from
            // the current user gives 2; any type other than text, location included, counts as an
            // attachment.
            if (message.type == MessageType.text) 0 else 1
        }else{
            if (message.type == MessageType.text) 2 else 3
        }
    }

    override fun getItemCount(): Int {
        // The count is read live from the current chat, so replacing chat must be followed by a
        // notify call, which updateChat and updateChatFrom both make.
        return chat.getMessages().size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Declared without a value and set in whichever branch runs, before that branch builds its
        // holder.
        val view: View
        // The else branch covers type 0 and any unknown number, so those always get an incoming
        // text layout.
        return when(viewType){
        //incoming picture
            1 -> {view = LayoutInflater.from(parent.context).inflate(R.layout.incoming_attachment_messsage, parent, false)
            // Every inflate passes parent with attachToRoot false: the parent supplies the layout
            // params, while RecyclerView attaches the row itself later.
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
        // The message is fetched by position from the current chat, so a bind after updateChat
        // shows the new chat's message at that position.
        val message = chat.getMessages()[position]

        // Each branch casts to the holder class built for the same number in onCreateViewHolder.
        // The numbers must stay in step with getItemViewType, or the cast throws
        // ClassCastException.
        when(holder.itemViewType){

        //bind incoming text
            0 -> {(holder as IncomingTextHolder).apply {
                // The text is set on every bind, so a recycled holder never keeps an earlier
                // message's text.
                messageLabel.text = message.text
                // The minResolution of a day makes the relative part count in days, not minutes or
                // hours.
                dateLabel.text = DateUtils.getRelativeDateTimeString(mContext.context,message.timestamp.time, DateUtils.DAY_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, 0)
                // If the opponent has no image, profileImage is not reloaded here.
                chat.opponent.images.firstOrNull()?.also {
                    // Only the opponent's first image is shown, loaded as a StorageReference
                    // through the loader SalamGlideModule registers, and cropped to a circle.
                    GlideApp.with(mContext)
                            .load(FirebaseStorage.getInstance().getReference(it))
                            .circleCrop()
                            .into(profileImage)
                }
            }}

        //bind incoming attachment
            1 -> {(holder as IncomingAttachmentHolder).apply {

                dateLabel.text = DateUtils.getRelativeDateTimeString(mContext.context,message.timestamp.time, DateUtils.DAY_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, 0)
                chat.opponent.images.firstOrNull()?.also {
                    // GlideApp.with(mContext) ties each request to the fragment's lifecycle, so
                    // loads pause and are cleared along with it.
                    GlideApp.with(mContext)
                            .load(FirebaseStorage.getInstance().getReference(it))
                            .circleCrop()
                            .into(profileImage)
                }
                // Only location messages get the fixed icon; every other attachment type is
                // treated as a picture with a thumbnail.
                when(message.type){
                    MessageType.location -> {
                        // A location message shows a fixed icon tinted dark purple rather than a
                        // loaded thumbnail.
                        attachmentImage.setImageResource(R.drawable.ic_currentlocationicon)
                        // requireContext throws while the fragment is detached, whereas
                        // mContext.context used for the date label just returns null.
                        ImageViewCompat.setImageTintList(attachmentImage, ColorStateList.valueOf(ContextCompat.getColor(mContext.requireContext(), R.color.darkPurple)))
                    }
                    else -> {
                        // If the message has no thumbnail reference, attachmentImage is cleared.
                        message.attachmentThumbRef?.also {
                            // 19 dp in pixels: 57 px at 480 dpi, 28 px at 240 dpi.
                            val cornerRadius = (19 * mContext.resources.displayMetrics.density).toInt()
                            // CenterCrop runs before RoundedCorners, so the corners are cut from
                            // the already cropped image and stay visible at the view's edges.
                            val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(cornerRadius))
                            // also returns its non-null receiver, so the Elvis branch after this
                            // chain runs only when attachmentThumbRef is null.
                            GlideApp.with(mContext)
                                    .load(FirebaseStorage.getInstance().getReference(it))
                                    .apply(options)
                                    .into(attachmentImage)
                        } ?: GlideApp.with(mContext).clear(attachmentImage)

                        // A recycled holder may still carry the location tint, so the tint is
                        // cleared before a picture is shown.
                        ImageViewCompat.setImageTintList(attachmentImage, null)
                    }
                }
                // Each bind replaces the click listener, so the listener always refers to the
                // current holder.
                view.setOnClickListener(IncomingAttachmentClickListener(this, this@MessageAdapter, message))
            }}

        //bind outgoing text
            2 -> {(holder as OutgoingTextHolder).apply {
                // Outgoing rows show no profile picture, so only the text and the date are bound.
                messageLabel.text = message.text
                dateLabel.text = DateUtils.getRelativeDateTimeString(mContext.context,message.timestamp.time, DateUtils.DAY_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, 0)
            }}

        //bind outgoing attachment

            3 -> {(holder as OutgoingAttachmentHolder).apply {
                // Outgoing attachments are bound like incoming ones, without the profile picture
                // and with a white location tint.
                dateLabel.text = DateUtils.getRelativeDateTimeString(mContext.context,message.timestamp.time, DateUtils.DAY_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, 0)
                when(message.type){
                    MessageType.location -> {
                        attachmentImage.setImageResource(R.drawable.ic_currentlocationicon)
                        // Outgoing location icons are tinted white, unlike the dark purple used
                        // for incoming ones.
                        ImageViewCompat.setImageTintList(attachmentImage, ColorStateList.valueOf(ContextCompat.getColor(mContext.requireContext(), android.R.color.white)))
                    }
                    else -> {
                        message.attachmentThumbRef?.also {
                            // The radius comes from the fragment's current density on every bind,
                            // and toInt cuts off the fraction rather than rounding, e.g. 19 ×
                            // 2.625 = 49.875 gives 49 px.
                            val cornerRadius = (19 * mContext.resources.displayMetrics.density).toInt()
                            val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(cornerRadius))
                            GlideApp.with(mContext)
                                    .load(FirebaseStorage.getInstance().getReference(it))
                                    .apply(options)
                                    .into(attachmentImage)
                        } ?: GlideApp.with(mContext).clear(attachmentImage)

                        // Clears any tint left over from a location message bound to this recycled
                        // holder.
                        ImageViewCompat.setImageTintList(attachmentImage, null)
                    }
                }
                // As for incoming attachments, a new listener is built per bind with the message
                // now at this position; text rows get no click listener here.
                view.setOnClickListener(OutgoingAttachmentClickListener(this, this@MessageAdapter, message))
            }}
        }
    }

    //endregion
    //region outgoing text message view holder class

    class OutgoingTextHolder(private val view: View):RecyclerView.ViewHolder(view) {

        /**
         * The holder looks its views up once when it is created, so binding needs no findViewById;
         * the ids come from ViewIds, not from R.id.
         */
        var messageLabel = view.findViewById<TextView>(ViewIds.outgoingTextMessageLabel)
        var dateLabel = view.findViewById<TextView>(ViewIds.outgoingTextMessageDateLabel)
    }

    //endregion
    //region outgoing attachment message view holder class

    class OutgoingAttachmentHolder(val view: View):RecyclerView.ViewHolder(view) {

        /**
         * view is a public val because onBindViewHolder sets the click listener on it; the text
         * holders keep it private.
         */
        var attachmentImage = view.findViewById<ImageView>(ViewIds.outgoingAttachmentImageView)
        var dateLabel = view.findViewById<TextView>(ViewIds.outgoingAttachmentMessageDateLabel)
    }

    //endregion
    //region incoming text message holder class

    class IncomingTextHolder(private val view: View):RecyclerView.ViewHolder(view) {
        /**
         * The incoming holders also carry profileImage, which onBindViewHolder fills with the
         * opponent's first image.
         */
        var profileImage = view.findViewById<ImageView>(ViewIds.incomingTextMessageProfileImageView)
        var messageLabel = view.findViewById<TextView>(ViewIds.incomingTextMessageLabel)
        var dateLabel = view.findViewById<TextView>(ViewIds.incomingTextMessageDateLabel)
    }

    //endregion
    //region incoming attachment message holder class

    class IncomingAttachmentHolder(val view: View):RecyclerView.ViewHolder(view) {

        /**
         * attachmentImage shows either the location icon or a thumbnail, and each bind resets its
         * tint to match.
         */
        var profileImage = view.findViewById<ImageView>(ViewIds.incomingAttachmentMessageProfileImageView)
        var attachmentImage = view.findViewById<ImageView>(ViewIds.incomingAttachmentImageView)
        var dateLabel = view.findViewById<TextView>(ViewIds.incomingAttachmentMessageDateLabel)
    }

    //endregion

    //region Methods

    fun updateChat(updatedChat: Chat){
        // The chat is swapped before notifying, so rebinding reads the new messages.
        this.chat = updatedChat
        // notifyDataSetChanged makes RecyclerView recount the items and rebind every visible row,
        // without per-item change animations.
        notifyDataSetChanged()
    }
    fun updateChatFrom(updatedChat: Chat, position: Int){
        // The chat is swapped first, so the following notification binds against updatedChat.
        this.chat = updatedChat
        // Reports position new rows at the head of the list, indexes 0 to position − 1; e.g.
        // position 20 means twenty messages were added in front and the rows already shown move
        // down by 20. RecyclerView expects updatedChat to hold exactly that many more messages,
        // all at the front.
        notifyItemRangeInserted(0, position)
    }

    //endregion
}
