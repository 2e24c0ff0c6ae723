/*
 * Lists saved locations from UserSettings and lets the user pick the active one or go on to add a
 * new one. The adapter reports taps to onItemClick, which maps a row position to
 * UserSettings.activeLocation, shows an upgrade dialog when explorer mode is on without a
 * subscription, and sets locationsChanged. The user deck is reset through UserService once in
 * onStop, not on each tap.
 */
package com.raltario.Salam.Fragments.Settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import com.alvovia.dropletsdk.Services.StoreService
import com.alvovia.dropletsdk.Services.UserService
import com.alvovia.dropletsdk.Services.UserSettings
import com.raltario.Salam.AppConfig
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Fragments.dialog.UpgradeDialog
import com.raltario.Salam.callbacks.ChatItemClickCallback

class SelectLocationFragment : SlideUpFragment(), ChatItemClickCallback {

    private lateinit var locationsViewAdapter: LocationListAdapter
    private var locationsChanged = false

    override fun onResume() {
        super.onResume()
        // The adapter is refreshed on every onResume().
        locationsViewAdapter.refreshLocations()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_select_location, container, false)
        val toolbar = view.findViewById<Toolbar>(ViewIds.toolbar)
        toolbar.setNavigationOnClickListener(SelectLocationNavigateUpListener(this))

        locationsViewAdapter = LocationListAdapter(this, UserSettings.locations, this)
        view.findViewById<RecyclerView>(ViewIds.locationsRecyclerView)
            .also { recyclerView ->
                recyclerView.setHasFixedSize(true)
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.adapter = locationsViewAdapter
            }

        return view
    }

    override fun onStop() {
        super.onStop()
        if (locationsChanged) {
            // Cleared before the reset, so a later stop with no new taps does not reset again.
            locationsChanged = false
            UserService.resetUsers()
        }
    }

    override fun onItemClick(v: View, position: Int) {
        // Rows are offset by one: 0 sets activeLocation to -1, 1 to size pick saved entries, and
        // anything above size goes to adding. With 3 saved, position 2 gives activeLocation 1 and
        // position 4 navigates by toAddLocationFragment; with none saved, position 1 already
        // counts as adding.
        if (position > UserSettings.locations.size) {
            if (AppConfig.explorerEnabled && !StoreService.isSubscribed()) {
                UpgradeDialog().show(parentFragmentManager, "UpgradeDialogFragment")
            } else {
                view?.apply {
                    Navigation.findNavController(this).navigate(R.id.toAddLocationFragment)
                }
            }
        } else if (position == 0) {
            UserSettings.activeLocation = -1
            locationsViewAdapter.notifyDataSetChanged()
            locationsChanged = true
        } else {
            // Picking a saved entry is gated like adding; position 0 never is.
            if (AppConfig.explorerEnabled && !StoreService.isSubscribed()) {
                UpgradeDialog().show(parentFragmentManager, "UpgradeDialogFragment")
            } else {
                UserSettings.activeLocation = position - 1
                locationsViewAdapter.notifyDataSetChanged()
                locationsChanged = true
            }
        }
    }
}
