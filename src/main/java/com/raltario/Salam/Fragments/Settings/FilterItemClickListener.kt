/*
 * Toggles one string in the adapter's selected list, reports the click to the adapter's callback
 * with position 0, then redraws every row.
 */
package com.raltario.Salam.Fragments.Settings

import android.view.View

class FilterItemClickListener(
        private val adapter: FilterDataAdapter,
        private val item: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (adapter.getSelectedData().contains(item)) {
            adapter.getSelectedData().remove(item)
        } else {
            adapter.getSelectedData().add(item)
        }
        adapter.listener.onItemClick(v!!, 0)
        adapter.notifyDataSetChanged()
    }
}
