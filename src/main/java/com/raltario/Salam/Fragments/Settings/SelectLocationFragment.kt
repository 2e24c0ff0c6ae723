package com.raltario.Salam.Fragments.Settings

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.navigation.getNavigator
import com.alvovia.dropletsdk.Services.StoreService
import com.alvovia.dropletsdk.Services.UserService
import com.alvovia.dropletsdk.Services.UserSettings
import com.raltario.Salam.config.AppConfig
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Fragments.dialog.UpgradeDialog
import com.raltario.Salam.callbacks.ChatItemClickCallback

/**
 * Position 0 clears the active location, positions 1 to n select stored location position - 1, and
 * higher positions open the add screen.
 */
class SelectLocationFragment : SlideUpFragment(), ChatItemClickCallback {

    private lateinit var locationsViewAdapter: LocationListAdapter
    private var locationsChanged = false

    override fun Z() {
        super.Z()
        // The adapter is refreshed on every Z().
        locationsViewAdapter.refreshLocations()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_select_location, container, false)
        val toolbar = view.findViewById<Toolbar>(ViewIds.toolbar)
        toolbar.setNavigationOnClickListener(SelectLocationNavigateUpListener(this))

        locationsViewAdapter = LocationListAdapter(this, UserSettings.getLocations(), this)
        view.findViewById<RecyclerView>(ViewIds.locationsRecyclerView)
            .also { recyclerView ->
                recyclerView.setHasFixedSize(true)
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.adapter = locationsViewAdapter
            }

        return view
    }

    /**
     * Users are reset once per round of changes, not once per click, and the flag is cleared first
     * so the next round starts clean.
     */
    override fun ba() {
        super.ba()
        if (locationsChanged) {
            locationsChanged = false
            UserService.resetUsers()
        }
    }

    override fun onItemClick(v: View, position: Int) {
        if (position > UserSettings.getLocations().size) {
            // With explorer mode on, unsubscribed users get the upgrade dialog instead of adding
            // or choosing a stored location; position 0 is never gated.
            if (AppConfig.explorerEnabled && !StoreService.isSubscribed()) {
                UpgradeDialog().show(q(), "UpgradeDialogFragment")
            } else {
                G()?.apply {
                    getNavigator(this)?.navigate(R.id.toAddLocationFragment)
                }
            }
        } else if (position == 0) {
            // -1 means no stored location is active.
            UserSettings.activeLocation = -1
            locationsViewAdapter.c()
            locationsChanged = true
        } else {
            if (AppConfig.explorerEnabled && !StoreService.isSubscribed()) {
                UpgradeDialog().show(q(), "UpgradeDialogFragment")
            } else {
                // Position 3 selects stored location index 2.
                UserSettings.activeLocation = position - 1
                locationsViewAdapter.c()
                locationsChanged = true
            }
        }
    }
}
