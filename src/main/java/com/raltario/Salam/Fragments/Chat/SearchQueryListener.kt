/*
 * Passes search text to ChatsFragment.applyQuery on every change and on submit. Submit also clears
 * the search view's focus, and both callbacks return true to mark the event handled.
 */
package com.raltario.Salam.Fragments.Chat

import android.widget.SearchView
import com.raltario.Salam.ViewIds

class SearchQueryListener(private val chatsFragment: ChatsFragment): SearchView.OnQueryTextListener {
    override fun onQueryTextChange(query: String?): Boolean {
        chatsFragment.applyQuery(query)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        chatsFragment.view!!.findViewById<SearchView>(ViewIds.searchView).clearFocus()
        chatsFragment.applyQuery(query)
        return true
    }
}
