/*
 * Lists strings in a RecyclerView and shows a tick on each one that is also in the selected list.
 * Every row gets its own FilterItemClickListener, which toggles that row's string in the selected
 * list. getSelectedData hands out the stored list by reference, so the listener's changes land in
 * the list the adapter was built with, and the next bind reflects them.
 */
package com.raltario.Salam.Fragments.Settings

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.callbacks.ChatItemClickCallback

class FilterDataAdapter(private val fragment: androidx.fragment.app.Fragment, private var data: MutableList<String>,
                        private var selectedData: MutableList<String>,
                        val listener: ChatItemClickCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.custom_filter_data_cell, parent, false)

        return CustomFilterDataViewHolder(v)
    }

    class CustomFilterDataViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val dataTextView = view.findViewById<TextView>(ViewIds.dataTextView)
        val tickView = view.findViewById<ImageView>(ViewIds.tickView)
    }

    /**
     * Returns the same mutable list, not a copy, so callers edit the adapter's selection directly.
     */
    fun getSelectedData(): MutableList<String> = selectedData

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = data[position]

        // The cast holds because onCreateViewHolder only ever creates CustomFilterDataViewHolder.
        val h = holder as CustomFilterDataViewHolder

        h.dataTextView.text = cell
        // Membership uses string equality, so if the same string appears twice in data, both rows
        // are ticked or unticked together.
        h.tickView.visibility = if (selectedData.contains(cell)) View.VISIBLE else View.GONE

        // The listener captures the string rather than the position, so toggling stays correct
        // even if rows shift; each bind replaces the previous listener.
        h.itemView.setOnClickListener(FilterItemClickListener(this, cell))
    }
}
