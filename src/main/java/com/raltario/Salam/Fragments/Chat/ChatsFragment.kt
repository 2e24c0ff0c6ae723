/*
 * Shows the user's matches in a horizontal list and their chats in a vertical list, both taken
 * from ChatService, along with a search box, an ad and an empty-state panel. While started, the
 * fragment is registered as a ChatService listener, and each chat or match event reloads the
 * affected adapters and re-checks the empty panel. Search text comes in through
 * SearchQueryListener and applyQuery, which sets it as userId on both adapters. Unmatching takes
 * two steps. A chat id is stored and a confirmation alert is targeted at this fragment with
 * unmatchRequestCode. When onItemUnselected is later called with that code, it calls
 * ChatService.unmatch, and UnmatchCallback then refreshes the chat list.
 */
package com.raltario.Salam.Fragments.Chat

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SearchView
import com.alvovia.dropletsdk.Model.Chat
import com.alvovia.dropletsdk.Model.Message
import com.alvovia.dropletsdk.Model.User
import com.alvovia.dropletsdk.Services.ChatService
import com.alvovia.dropletsdk.Services.ChatServiceListener
import com.google.android.gms.ads.AdView
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.Fragments.ItemSelectionListener
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Fragments.Profile.ReportDialogFragment
import com.raltario.Salam.adapters.ChatAdapter
import com.raltario.Salam.adapters.MatchAdapter
import com.raltario.Salam.helpers.AdHelper
import androidx.core.os.bundleOf

class ChatsFragment: SlideUpFragment(), ChatServiceListener, ItemSelectionListener {

    internal lateinit var clicksAdapter: MatchAdapter
    private lateinit var clicksLayoutManager: RecyclerView.LayoutManager
    internal lateinit var chatsAdapter: ChatAdapter
    private lateinit var chatsLayoutManager: RecyclerView.LayoutManager
    /**
     * Holds the chat id waiting for unmatch confirmation. It is set by setUnmatchChatId or the
     * context menu, and cleared once onItemUnselected has acted on it.
     */
    private var unmatchChatId: String? = null
    /**
     * This is the request code given to the unmatch alert. onItemUnselected ignores every other
     * code.
     */
    private var unmatchRequestCode = 2349

    /**
     * These listeners are created once per fragment instance and each keeps a reference back to
     * it, so the views rebuilt in onCreateView reuse the same objects.
     */
    private val searchQueryListener = SearchQueryListener(this)
    private val adListener = ChatListAdListener(this)
    private val clicksItemListener = MatchItemClickListener(this)
    private val chatsItemListener = ChatListItemClickListener(this)
    private val chatsActionListener = ChatListItemLongClickListener(this)

    override fun onStart() {
        super.onStart()
        // This pairs with removeListener in onStop. The loading view and empty panel are
        // recomputed here from ChatService's current state instead of relying on earlier updates.
        ChatService.addListener(this)
        if(ChatService.haveLoadedChats()) {
            view?.findViewById<ConstraintLayout>(ViewIds.chatsLoadingView)?.visibility = View.GONE
        } else {
            view?.findViewById<ConstraintLayout>(ViewIds.chatsLoadingView)?.visibility = View.VISIBLE
        }
        updateEmptyState()
    }

    override fun onStop() {
        super.onStop()
        ChatService.removeListener(this)
    }

    /**
     * Both adapters receive the same query, and a null query is passed through unchanged.
     */
    fun applyQuery(query: String?) {
        clicksAdapter.userId = query
        chatsAdapter.userId = query
    }

    /**
     * Both lists are reloaded whatever isNewChat is, and then the empty panel is re-checked.
     */
    override fun chatDidReceiveMessage(chat: Chat, message: Message, isNewChat: Boolean) {
        clicksAdapter.reloadMatches()
        chatsAdapter.reloadChats()
        updateEmptyState()
    }

    override fun chatUpdated(chat: Chat, isNewChat: Boolean) {
        clicksAdapter.reloadMatches()
        chatsAdapter.reloadChats()
        updateEmptyState()
    }

    /**
     * This only hides the loading view; neither adapter is reloaded here.
     */
    override fun chatsDidLoad() {
        view?.findViewById<ConstraintLayout>(ViewIds.chatsLoadingView)?.visibility = View.GONE
    }

    /**
     * Only the matches list is reloaded; the chat adapter is left as it is.
     */
    override fun didReceiveNewMatch(user: User) {
        clicksAdapter.reloadMatches()
        updateEmptyState()
    }

    /**
     * This acts only when the request code matches and a chat id was stored. The id is cleared
     * even if ChatService no longer finds the chat, so a repeated call with the same code does
     * nothing.
     */
    override fun onItemUnselected(requestCode: Int) {
        if(requestCode == unmatchRequestCode) {
            val id = unmatchChatId
            if(id != null) {
                val chat = ChatService.getChatById(id)
                if(chat != null) {
                    ChatService.unmatch(chat, UnmatchCallback(this))
                }
                unmatchChatId = null
            }
        }
    }

    fun getUnmatchRequestCode() = unmatchRequestCode

    /**
     * The panel is shown only when both getMatches(null) and getChats(null) are empty, whatever
     * the current search query is. For example, 0 matches and 3 chats hides it. Because of view!!,
     * this must only be called while the fragment's view exists.
     */
    fun updateEmptyState() {
        val noChatsOrMatchesView = view!!.findViewById<ConstraintLayout>(ViewIds.noChatsOrMatchesView)
        if(ChatService.getMatches(null).isEmpty() && ChatService.getChats(null).isEmpty()) {
            noChatsOrMatchesView.visibility = View.VISIBLE
        } else {
            noChatsOrMatchesView.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_chats, container, false)
        clicksLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The matches adapter starts from the list returned by getMatches(null), with a null third
        // argument.
        clicksAdapter = MatchAdapter(this, ChatService.getMatches(null), null, clicksItemListener)
        view.findViewById<RecyclerView>(ViewIds.clicksRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = clicksLayoutManager
            adapter = clicksAdapter
        }

        chatsLayoutManager = LinearLayoutManager(context)
        // The chats adapter receives a click listener for opening a chat and a separate listener
        // for long presses.
        chatsAdapter = ChatAdapter(this, ChatService.getChats(null), null, chatsItemListener, chatsActionListener)
        view.findViewById<RecyclerView>(ViewIds.chatsRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = chatsLayoutManager
            adapter = chatsAdapter
        }
        view.findViewById<SearchView>(ViewIds.searchView).setOnQueryTextListener(searchQueryListener)
        loadAd(view)
        return view
    }

    fun setUnmatchChatId(chatId: String?) {
        unmatchChatId = chatId
    }

    /**
     * When AdHelper.adRequest() returns null, no ad is requested. Otherwise the listener is
     * attached before loadAd, so it is in place for the result.
     */
    fun loadAd(view: View?) {
        AdHelper.adRequest()?.let {
            view?.findViewById<AdView>(ViewIds.adView)?.setAdListener(adListener)
            view?.findViewById<AdView>(ViewIds.adView)?.loadAd(it)
        }
    }

    fun showChatOptions(chat: Chat) {
        // This returns early when there is no context, such as when the fragment is detached.
        val ctx = context ?: return
        val sheetDialog = BottomSheetDialog(ctx)
        val bottomSheet = layoutInflater.inflate(R.layout.sheetmenu_chat_options, null)
        sheetDialog.setContentView(bottomSheet)
        sheetDialog.show()
        // The buttons are wired after show(). Each listener gets the dialog and the chat, so it
        // can act on that chat.
        bottomSheet.findViewById<Button>(ViewIds.reportButton).setOnClickListener(ChatListReportClickListener(this, sheetDialog, chat))
        bottomSheet.findViewById<Button>(ViewIds.unmatchButton).setOnClickListener(ChatListUnmatchClickListener(this, sheetDialog, chat))
    }

    /**
     * Item id 1 opens a report for a chat and id 2 asks to confirm an unmatch. Any other id
     * returns false, leaving the item to other handlers.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if(item != null) {
            Log.d("DropletDebug", "Item group ID: ${item.groupId}")
            when (item.itemId) {
                1 -> {
                    // The item's groupId is used as the chat's index in the list filtered by the
                    // adapter's current userId; as for unmatch, an index that no longer exists
                    // does nothing.
                    val chat = ChatService.getChats(chatsAdapter.userId).getOrNull(item.groupId)
                    if(chat != null) ReportDialogFragment().apply {
                        arguments = bundleOf("chatId" to chat.chatId)
                        show(this@ChatsFragment.parentFragmentManager, "ReportDialogFragment")
                    }
                }
                2 -> {
                    val chat = ChatService.getChats(chatsAdapter.userId).getOrNull(item.groupId)
                    if(chat != null) {
                        // Same as ChatListUnmatchClickListener: store the id, then let the alert's answer
                        // reach onItemUnselected.
                        unmatchChatId = chat.chatId
                        val alertFragment = AlertDialogFragment.newInstance(
                                getString(R.string.UNMATCH_CONFIRM_ALERT_TITLE),
                                getString(R.string.UNMATCH_CONFIRM_ALERT_MESSAGE),
                                null,
                                getString(R.string.UNMATCH_CONFIRM_ALERT_UNMATCH_BUTTON),
                                getString(R.string.UNMATCH_CONFIRM_ALERT_CANCEL_BUTTON))
                        // onItemUnselected checks this request code before acting on the stored
                        // unmatchChatId.
                        alertFragment.setTargetFragment(this, unmatchRequestCode)
                        alertFragment.show(parentFragmentManager, "UnmatchAlertDialogFragment")
                    }
                }
                else -> return false
            }
            return true
        } else {
            return false
        }
    }
}
