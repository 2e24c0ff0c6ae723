/*
 * Shows one chat's conversation and lets the user send text, images and unmatch requests. onCreate
 * resolves the chat from the "chatId" argument, and onCreateView fills the header, the empty-state
 * panel and the message list, wiring helper listeners that each hold this fragment. Between
 * onResume and onPause the fragment is registered with ChatService and ConnectionService, claims
 * currentChatId, and reacts to new messages, older-message loads, deletion and connectivity
 * changes. Sending an image passes through onActivityResult and onRequestPermissionsResult: pick,
 * an optional storage permission request, crop, then upload behind a progress HUD.
 */
package com.raltario.Salam.Fragments.Chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import com.google.android.material.snackbar.Snackbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Model.Message
import com.alvovia.dropletsdk.Model.MessageType
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.ChatServiceListener
import com.alvovia.dropletsdk.Services.ConnectionService
import com.alvovia.dropletsdk.Services.ConnectionServiceListener
import com.google.android.gms.ads.AdView
import com.google.firebase.storage.FirebaseStorage
import com.kaopiz.kprogresshud.KProgressHUD
import com.theartofdev.edmodo.cropper.CropImage
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.adapters.MessageAdapter
import com.raltario.Salam.helpers.AdHelper
import com.raltario.Salam.callbacks.ChatItemClickCallback
import com.raltario.Salam.Fragments.ItemSelectionListener
import com.raltario.Salam.Fragments.SlideUpFragment
import androidx.core.os.bundleOf

class ChatFragment : SlideUpFragment(), ChatServiceListener, ConnectionServiceListener,
        ChatItemClickCallback, ItemSelectionListener {

    /**
     * Assigned only in onCreate; it stays null when the argument is missing or ChatService has no
     * such chat, and onCreateView then throws when it force-unwraps it for the adapter.
     */
    var chat: Chat? = null
        private set

    /**
     * Built once per fragment instance, so the same listener objects are attached again each time
     * onCreateView recreates the view.
     */
    private val adListener = ChatFragmentAdListener(this)
    private val attachmentClickListener = AttachmentMenuClickListener(this)
    private val optionsClickListener = ChatOptionsClickListener(this)
    private val sendClickListener = SendMessageClickListener(this)

    private lateinit var messagesViewManager: RecyclerView.LayoutManager
    private lateinit var messagesViewAdapter: MessageAdapter
    /**
     * onItemUnselected treats a position equal to this value as the unmatch request; any other
     * position does nothing there.
     */
    var unmatchRequestCode = 2350
        private set
    /**
     * Chat ID waiting to be unmatched; onItemUnselected reads it and then resets it to null.
     */
    var pendingUnmatchId: String? = null
    /**
     * Holds the picked image while the storage permission request is pending, so
     * onRequestPermissionsResult can start cropping once access is granted.
     */
    private var pendingImageUri: Uri? = null

    companion object {
        /**
         * Lets helper classes in the module reach the private layout manager without widening its
         * visibility.
         */
        internal fun getMessagesLayoutManager(fragment: ChatFragment): RecyclerView.LayoutManager = fragment.messagesViewManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // A missing arguments bundle or key leaves chat null.
        val chatId = arguments?.getString("chatId")
        if (chatId != null) {
            chat = ChatService.getChatById(chatId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootLayout = inflater.inflate(R.layout.fragment_chat, container, false)

        rootLayout.findViewById<ImageButton>(ViewIds.chatBackButton).setOnClickListener(BackClickListener(this))

        // Set chat text label to user's name
        rootLayout.findViewById<TextView>(ViewIds.chatNameLabel).text = chat?.opponent?.name

        // Load profile image view with user's first picture
        val userImage = chat?.opponent?.images?.firstOrNull()
        // The same first image path, resolved as a Firebase Storage reference, fills both the
        // header avatar and the empty-state picture.
        if (userImage != null) {
            GlideApp.with(requireContext()).load(FirebaseStorage.getInstance().getReference(userImage)).centerCrop().into(rootLayout.findViewById<ImageView>(ViewIds.profileImageView))
        }

        // Load no messages image view with user's first picture
        if (userImage != null) {
            GlideApp.with(requireContext()).load(FirebaseStorage.getInstance().getReference(userImage)).centerCrop().into(rootLayout.findViewById<ImageView>(ViewIds.noMessagesImageView))
        }

        // Listen for profile image clicks
        rootLayout.findViewById<ImageView>(ViewIds.profileImageView).setOnClickListener(ProfileClickListener(this))

        // Update matched label with chat name
        val chatName = chat?.opponent?.name
        if (chatName != null) {
            rootLayout.findViewById<TextView>(ViewIds.matchedLabel).text = getString(R.string.CHAT_NO_MESSAGES_MATCHED_HEADING, chatName)
        }

        // Update match date if it exists
        val chatDate = chat?.updated_at
        if (chatDate != null) {
            rootLayout.findViewById<TextView>(ViewIds.matchedDateLabel).text = DateUtils.getRelativeDateTimeString(context, chatDate.time, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0)
        }

        // Initialize messages recycler view
        this.messagesViewManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Throws if chat is null, so the fragment must always be opened with a resolvable
        // "chatId".
        this.messagesViewAdapter = MessageAdapter(this, this.chat!!, this)

        // Apply the layout manager and adapter to the chat recycler view
        rootLayout.findViewById<RecyclerView>(ViewIds.chatRecyclerView).apply {
            // Each row's content changes are taken not to change the RecyclerView's own size.
            setHasFixedSize(true)
            layoutManager = messagesViewManager
            adapter = messagesViewAdapter
        }

        // Scroll to the latest message
        rootLayout.findViewById<RecyclerView>(ViewIds.chatRecyclerView).scrollToPosition(this.messagesViewAdapter.itemCount - 1)

        // Update view based on no messages visibility
        rootLayout.findViewById<ConstraintLayout>(ViewIds.noMessagesContainer).visibility = if (this.messagesViewAdapter.itemCount == 0) View.VISIBLE else View.GONE

        // Lazy load older messages
        rootLayout.findViewById<RecyclerView>(ViewIds.chatRecyclerView).addOnScrollListener(OlderMessagesScrollListener(this))

        // Update send button and attachment button state
        rootLayout.findViewById<EditText>(ViewIds.newMessageField).addTextChangedListener(MessageTextWatcher(this))

        // Chat options observer
        rootLayout.findViewById<ImageButton>(ViewIds.chatOptionsButton).setOnClickListener(optionsClickListener)

        // Attach attachment click observer
        rootLayout.findViewById<ImageButton>(ViewIds.attachmentButton).setOnClickListener(attachmentClickListener)

        // Attach sending observer
        rootLayout.findViewById<android.widget.Button>(ViewIds.sendButton).setOnClickListener(sendClickListener)

        // Runs last, after the rest of the layout is wired, so an ad failure cannot leave other
        // controls unset.
        this.loadAdView(rootLayout)

        return rootLayout
    }

    /**
     * If AdHelper returns no request, the method returns before touching the view; a null root or
     * a layout without an AdView turns both lookups into no-ops.
     */
    fun loadAdView(rootLayout: View?) {
        // Prepare ad request. If even creating ad request fails, don't load the ad
        val adRequest = AdHelper.adRequest()
                ?: return

        // Attach ad listener to ad view if it exists
        rootLayout?.findViewById<AdView?>(ViewIds.adView)?.adListener = adListener

        // Load the ad if it exists
        rootLayout?.findViewById<AdView?>(ViewIds.adView)?.loadAd(adRequest)
    }

    /**
     * The cropper reports back to this fragment's onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE; auto-zoom is turned off for the crop window.
     */
    fun startCropActivity(mContext: Context, imageUri: Uri) {
        val builder = CropImage.activity(imageUri)
        builder.setAutoZoomEnabled(false)
        builder.start(mContext, this)
    }

    override fun onResume() {
        super.onResume()

        // Indicate we are currently in this chat
        ChatService.addListener(this)
        // Cleared again in onPause only if it still holds this chat's ID.
        ChatService.currentChatId = chat?.chatId

        // Update send button state
        updateSendControls()

        // Connectivity changes are only heard while the fragment is resumed, so both controls are
        // refreshed here to catch changes made while it was paused.
        updateConnectingBanner()

        // Listen for connectivity changes while we are visible.
        ConnectionService.addListener(this)

        // Mark all messages read
        chat?.markAllMessagesRead()
    }

    override fun onPause() {
        ChatService.removeListener(this)
        // The check avoids wiping an ID that another chat screen already claimed in its own
        // onResume.
        if (ChatService.currentChatId == this.chat?.chatId) {
            ChatService.currentChatId = null
        }
        // Listeners are removed before super.onPause, so no callbacks arrive after the fragment
        // has left the resumed state.
        ConnectionService.removeListener(this)

        // Clear the edit text field's focus
        this.requireView().findViewById<EditText>(ViewIds.newMessageField).clearFocus()

        super.onPause()
    }

    /**
     * Callbacks for other chats are dropped; count tells the adapter how many older messages were
     * added.
     */
    override fun chatDidLoadOlderMessages(chat: Chat, count: Int) {
        if (chat.chatId != this.chat?.chatId) return
        messagesViewAdapter.updateChatFrom(chat, count)
    }

    /**
     * Every registered chat listener hears every chat, so this ID check keeps other conversations'
     * messages out of this screen.
     */
    override fun chatDidReceiveMessage(chat: Chat, message: Message, isNew: Boolean) {
        if (chat.chatId != this.chat?.chatId) return

        if (message.senderId != AuthService.currentUser?.uid) {
            // Vibrate phone if the message is from another user
            val vibrator = this.context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            // Vibrates for 400 milliseconds and only for messages whose sender differs from the
            // signed-in user.
            vibrator?.vibrate(400)
        }

        // The adapter is refreshed before scrolling so that itemCount already includes the new
        // message.
        messagesViewAdapter.updateChat(chat)

        // Scroll to the latest message
        this.requireView().findViewById<RecyclerView>(ViewIds.chatRecyclerView).smoothScrollToPosition(this.messagesViewAdapter.itemCount - 1)

        // Mark all messages read
        chat.markAllMessagesRead()

        // Update the no messages view status
        this.view?.findViewById<ConstraintLayout>(ViewIds.noMessagesContainer)?.visibility = if (this.messagesViewAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * Deletion of the open chat navigates up; for example, unmatching from onItemUnselected can
     * trigger this path.
     */
    override fun chatUpdated(chat: Chat, deleted: Boolean) {
        if (deleted && chat.chatId == this.chat?.chatId) {
            // Runs only on this chat's deletion. Other chat updates are ignored here.
            this.view?.let { Navigation.findNavController(it) }?.navigateUp()
        }
    }

    /**
     * Called by ConnectionService only while the fragment is registered, that is between onResume
     * and onPause.
     */
    override fun connectionStatusChanged() {
        updateSendControls()
        updateConnectingBanner()
    }

    /**
     * The position argument is compared with unmatchRequestCode rather than used as a list index.
     */
    override fun onItemUnselected(position: Int) {

        // Handle un-matching
        if (position == unmatchRequestCode) {
            if (pendingUnmatchId != null) {
                // The chat is looked up again by ID; if it no longer exists nothing is sent, but
                // the pending ID is still cleared.
                val chat = ChatService.getChatById(pendingUnmatchId!!)
                if (chat != null) {
                    ChatService.unmatch(chat, ChatErrorHandler(this))
                }
                pendingUnmatchId = null
            }
        }
    }

    /**
     * position indexes the chat's message list; an out-of-range position or a null chat returns
     * early, and types other than image and location are ignored.
     */
    override fun onItemClick(v: View, position: Int) {
        val message = chat?.getMessages()?.getOrNull(position) ?: return

        // An image message without an attachment reference does not open the attachment screen.
        if (message.type == MessageType.image && message.attachmentRef != null) {
            val bundle = bundleOf("attachmentRef" to message.attachmentRef)
            this.view?.let { Navigation.findNavController(it) }?.navigate(R.id.toImageAttachmentFragment, bundle)
        } else if (message.type == MessageType.location) {
            val bundle = bundleOf(
                    "locationLat" to message.location?.latitude,
                    "locationLon" to message.location?.longitude
            )
            // Latitude and longitude are put into the bundle even when the message has no
            // location, in which case both values are null.
            this.view?.let { Navigation.findNavController(it) }?.navigate(R.id.toLocationAttachmentFragment, bundle)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val context = this.context
        // Results are ignored while the fragment has no
        // context.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK && context != null) {
            // Picked image: crop it, asking for storage access first if needed
            val imageUri = CropImage.getPickImageResultUri(context, data)
            // When storage access is required, the URI is stored and cropping resumes in
            // onRequestPermissionsResult under PICK_IMAGE_PERMISSIONS_REQUEST_CODE.
            if (CropImage.isReadExternalStoragePermissionsRequired(context, imageUri)) {
                pendingImageUri = imageUri
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE)
            } else {
                startCropActivity(context, imageUri)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Cropped image: send it while showing a progress HUD
            val result = CropImage.getActivityResult(data)
            // A cancelled crop falls through both branches and shows nothing.
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                val hud = KProgressHUD.create(this.context, KProgressHUD.Style.ANNULAR_DETERMINATE)
                // With a maximum of 100, the progress callback's values are read on a 0 to 100
                // scale; the HUD cannot be cancelled by the user, so it stays up until the dismiss
                // or error callback closes it.
                hud.setMaxProgress(100)
                hud.setCancellable(false)
                hud.show()
                // The three callbacks close the HUD on success, update its progress during upload,
                // and handle failure while also holding the HUD.
                chat?.sendImage(resultUri, DismissHudLambda(hud), HudProgressLambda(hud), SendErrorLambda(this, hud))
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                this.view?.let { Snackbar.make(it, "Cropping failed: ${result.error?.message}", Snackbar.LENGTH_LONG).show() }
            }
        }
    }

    /**
     * Without a context both branches are skipped, so granted permissions are not acted on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val context = this.context ?: return

        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Starting the chooser leads back to onActivityResult with
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(context, this)
            } else {
                this.view?.let {
                    Snackbar.make(it, "Cancelling, required permissions are not granted", Snackbar.LENGTH_LONG).show()
                }
            }
        }

        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Proceeds only if a picked URI is waiting and the first requested permission was
            // granted; an empty result array counts as a denial.
            if (pendingImageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropActivity(context, pendingImageUri!!)
            } else {
                this.view?.let {
                    Snackbar.make(it, "Cancelling, required permissions are not granted", Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Three states: offline hides the attachment button and disables send; online with an empty
     * field, for example length 0, shows the attachment button and disables send; online with
     * text, for example length 3, hides the attachment button and enables send. requireView throws
     * if no view exists.
     */
    fun updateSendControls() {
        if (!ConnectionService.connected) {
            // We don't allow sending if we are disconnected
            this.requireView().findViewById<ImageButton>(ViewIds.attachmentButton).visibility = View.GONE
            this.requireView().findViewById<android.widget.Button>(ViewIds.sendButton).isEnabled = false
        } else if ((this.requireView().findViewById<EditText>(ViewIds.newMessageField).text?.length ?: 0) == 0) {
            this.requireView().findViewById<ImageButton>(ViewIds.attachmentButton).visibility = View.VISIBLE
            this.requireView().findViewById<android.widget.Button>(ViewIds.sendButton).isEnabled = false
        } else {
            this.requireView().findViewById<ImageButton>(ViewIds.attachmentButton).visibility = View.GONE
            this.requireView().findViewById<android.widget.Button>(ViewIds.sendButton).isEnabled = true
        }
    }

    /**
     * Uses requireView, so it must only run while the fragment has a view.
     */
    fun updateConnectingBanner() {
        // Show the banner if we're not connected; hide otherwise.
        this.requireView().findViewById<TextView>(ViewIds.connectingBanner).visibility = if (ConnectionService.connected) View.GONE else View.VISIBLE
    }
}
