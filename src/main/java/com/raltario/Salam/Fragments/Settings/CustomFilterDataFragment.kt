/*
 * Lists AppConfig.prayerOptions with the current SuitableFilters selection, and on back press
 * stores the adapter's selection in SuitableFilters. Item clicks only set dataChanged, and the
 * user deck is reset through UserService only when that flag is set. Opening the screen and
 * leaving without a click therefore leaves the deck as it was.
 */
package com.raltario.Salam.Fragments.Settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alvovia.dropletsdk.Services.UserService
import com.raltario.Salam.AppConfig
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Fragments.BackPressHandler
import com.raltario.Salam.callbacks.ChatItemClickCallback
import com.raltario.Salam.filters.SuitableFilters

class CustomFilterDataFragment : SlideUpFragment(),
        BackPressHandler,
        ChatItemClickCallback {

    private lateinit var customDataViewAdapter: FilterDataAdapter
    private var dataChanged = false

    override fun onBackPressed(): Boolean {
        // The selection is written on every back press, even when nothing was clicked.
        SuitableFilters.filters = customDataViewAdapter.getSelectedData()

        if (dataChanged)
            UserService.resetUsers()

        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_custom_filter_data, container, false)
        view.findViewById<Toolbar>(ViewIds.toolbar)
                .setNavigationOnClickListener(BackClickListener(this))

        // Both lists are copied with toMutableList, so the adapter's edits do not reach AppConfig
        // or SuitableFilters until onBackPressed.
        customDataViewAdapter = FilterDataAdapter(this, AppConfig.prayerOptions.toMutableList(), SuitableFilters.filters.toMutableList(), this)
        view.findViewById<RecyclerView>(ViewIds.customDataRecyclerView)
                .also { recyclerView ->
                    recyclerView.setHasFixedSize(true)
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                    recyclerView.adapter = customDataViewAdapter
                }

        return view
    }

    override fun onItemClick(v: View, position: Int) {
        // Any click counts as a change, even one that restores the earlier selection, and the flag
        // is never cleared for this instance.
        dataChanged = true
    }
}
