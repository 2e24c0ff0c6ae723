/*
 * Builds the location list: a current-location row first, one row per saved location, and an
 * add-location row last. getItemViewType maps each position to type 0, 1 or 2, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the labels from LocationService and
 * UserSettings and checks the active row. Saved location i sits at position i + 1. Every row sends
 * its clicks through LocationClickListener to the listener passed in.
 */
package com.raltario.Salam.Fragments.Settings

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alvovia.dropletsdk.Model.LabelledLocation
import com.alvovia.dropletsdk.Services.LocationService
import com.alvovia.dropletsdk.Services.UserSettings
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.callbacks.ChatItemClickCallback

/**
 * listener is public because LocationClickListener calls it with the row view and its position.
 */
class LocationListAdapter(
        private val fragment: Fragment,
        private var locations: List<LabelledLocation?>,
        val listener: ChatItemClickCallback) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ExplorerLocationViewHolder(private val view: View) :
            RecyclerView.ViewHolder(view) {
        private val locationLabel: TextView = view.findViewById(ViewIds.explorerLocationLabel)

        private val checkMark: ImageView = view.findViewById(ViewIds.explorerCheckMark)

        fun getLocationLabel(): TextView = locationLabel

        fun getCheckMark(): ImageView = checkMark
    }

    class CurrentLocationViewHolder(private val view: View) :
            RecyclerView.ViewHolder(view) {
        private val locationLabel: TextView = view.findViewById(ViewIds.currentLocationLabel)

        private val checkMark: ImageView = view.findViewById(ViewIds.currentLocationCheckMark)

        fun getLocationLabel(): TextView = locationLabel

        fun getCheckMark(): ImageView = checkMark
    }

    class AddLocationViewHolder(private val view: View) :
            RecyclerView.ViewHolder(view) {
        private val attachmentImage: ImageView? = view.findViewById(ViewIds.outgoingAttachmentImageView)

        private val dateLabel: TextView? = view.findViewById(ViewIds.outgoingAttachmentMessageDateLabel)
    }

    /**
     * With 2 saved locations itemCount is 4, so position 0 gives 0, position 3 gives 2, and
     * positions 1 and 2 give 1; with none, itemCount is 2 and only types 0 and 2 appear.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            (itemCount - 1) -> 2
            else -> 1
        }
    }

    /**
     * Every row is redrawn because the row count, and so the position of the last row, can change.
     * Call this after UserSettings.locations changes, since the count comes from this field while
     * binding reads UserSettings directly.
     */
    fun refreshLocations() {
        this.locations = UserSettings.locations
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        /*-- every location, plus the ones at the start and end --*/
        return locations.count() + 2
    }

    /**
     * Types 0 and 1 get their own holders; any other type, 2 in practice, gets the add-location
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View?
        when (viewType) {
            0 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.currentlocation_cell, parent, false)
                return CurrentLocationViewHolder(view!!)
            }
            1 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.explorer_location_cell, parent, false)
                return ExplorerLocationViewHolder(view!!)
            }
            else -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.add_new_location_cell, parent, false)
                return AddLocationViewHolder(view!!)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d("DROPLETDEBUG", "Binding Chat View Holder: $position")

        // The switch is on itemViewType. Only 0 and 1 set a label and check mark; any other value just gets
        // the click listener below.
        when (holder.itemViewType) {
            0 -> {
                // The cast holds because type 0 is only created as a CurrentLocationViewHolder.
                val holder = holder as CurrentLocationViewHolder
                holder.getLocationLabel().text = LocationService.currentLocation?.name
                // The current-location row is checked when activeLocation is -1.
                holder.getCheckMark().visibility = if (UserSettings.activeLocation == -1) View.VISIBLE else View.GONE
            }
            1 -> {
                val locations = UserSettings.locations
                // Position 1 maps to saved location 0, so activeLocation 0 checks the second row.
                val locationsIndex = position - 1
                // getOrNull gives a null label instead of throwing if UserSettings.locations is
                // shorter than the count used for the list.
                val location =  locations.getOrNull(locationsIndex)
                val holder = holder as ExplorerLocationViewHolder
                holder.getLocationLabel().text = location?.name
                holder.getCheckMark().visibility = if (UserSettings.activeLocation == locationsIndex) View.VISIBLE else View.GONE
            }
        }
        // Set on every bind, the add-location row included, so every row reports clicks; each bind
        // replaces the previous listener.
        holder.itemView.setOnClickListener(LocationClickListener(this, holder))

    }
}
