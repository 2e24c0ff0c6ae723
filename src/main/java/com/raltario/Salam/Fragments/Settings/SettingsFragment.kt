/*
 * Settings screen that loads the current user's age and height ranges, plus the stored
 * UserSettings, into sliders and switches, and writes the range sliders back to the user. Listener
 * objects are built once as fields and attached in onCreateView. loadSettings runs on every
 * onStart, so values refresh each time the screen becomes visible. A local broadcast receiver
 * stays registered from onCreate to onDestroy, and the location listener is held only between
 * onStart and onStop. Outside code can call setUsersChanged to make onStop run
 * UserService.resetUsers once.
 */
package com.raltario.Salam.Fragments.Settings

import android.content.IntentFilter
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView

import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.LocationService
import com.alvovia.dropletsdk.Services.LocationServiceListener
import com.alvovia.dropletsdk.Services.UserService
import com.alvovia.dropletsdk.Services.UserSettings
import com.raltario.Salam.AppConfig
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Utils.DistanceFormatter
import com.raltario.Salam.filters.SuitableFilters

import io.apptik.widget.MultiSlider

class SettingsFragment : SlideUpFragment(), LocationServiceListener {
    /**
     * Raised through setUsersChanged, then consumed and cleared in onStop, so resetUsers runs at
     * most once per stop.
     */
    private var usersChanged = false
    /**
     * Registered for the fragment's whole lifetime, which outlasts its view, so work it triggers
     * may run while view is null; the label methods guard for that.
     */
    private val currentUserReceiver = SettingsUpdateReceiver(this)
    /**
     * Kept as fields so the same instances are reattached when the view is recreated.
     */
    private val distanceSliderListener = DistanceSeekBarListener(this)
    private val ageThumbListener = AgeThumbListener(this)
    private val ageTrackingListener = AgeTrackingListener(this)
    private val heightThumbListener = HeightThumbListener(this)
    private val heightTrackingListener = HeightTrackingListener(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_settings, container, false)
        v.findViewById<Toolbar>(ViewIds.toolbar)!!.setNavigationOnClickListener(SettingsNavigateUpListener(v))

        // The max is set before loadSettings assigns progress, and SeekBar clamps progress to its
        // max. For example, with a searchRadius of 100 and a stored maxDistance of 150, the bar
        // shows 100.
        v.findViewById<SeekBar>(ViewIds.distanceSlider)!!.max = AppConfig.searchRadius
        v.findViewById<SeekBar>(ViewIds.distanceSlider)!!.setOnSeekBarChangeListener(distanceSliderListener)
        v.findViewById<MultiSlider>(ViewIds.ageSlider)!!.setOnThumbValueChangeListener(ageThumbListener)
        v.findViewById<MultiSlider>(ViewIds.ageSlider)!!.setOnTrackingChangeListener(ageTrackingListener)
        v.findViewById<MultiSlider>(ViewIds.heightSlider)!!.setOnThumbValueChangeListener(heightThumbListener)
        v.findViewById<MultiSlider>(ViewIds.heightSlider)!!.setOnTrackingChangeListener(heightTrackingListener)

        v.findViewById<ConstraintLayout>(ViewIds.customFilterContainer)!!.setOnClickListener(CustomFilterClickListener(v))
        v.findViewById<SwitchCompat>(ViewIds.showMeSwitch)!!.setOnCheckedChangeListener(ShowMeCheckedListener)
        v.findViewById<SwitchCompat>(ViewIds.matchNotificationsSwitch)!!.setOnCheckedChangeListener(MatchNotificationsCheckedListener)
        v.findViewById<SwitchCompat>(ViewIds.messageNotificationsSwitch)!!.setOnCheckedChangeListener(MessageNotificationsCheckedListener)
        v.findViewById<SwitchCompat>(ViewIds.inAppSoundsSwitch)!!.setOnCheckedChangeListener(InAppSoundsCheckedListener)

        v.findViewById<Button>(ViewIds.termsButton)!!.setOnClickListener(TermsClickListener(this, v))
        v.findViewById<Button>(ViewIds.privacyButton)!!.setOnClickListener(PrivacyClickListener(this, v))
        v.findViewById<Button>(ViewIds.logoutButton)!!.setOnClickListener(LogoutClickListener)
        v.findViewById<Button>(ViewIds.deleteButton)!!.setOnClickListener(ToDeleteAccountClickListener(v))
        // These two buttons navigate through nav-graph actions instead of custom listeners.
        v.findViewById<Button>(R.id.locationButton).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.toSelectLocationFragment))
        v.findViewById<Button>(R.id.genderButton).setOnClickListener(Navigation.createNavigateOnClickListener(R.id.toGenderSelectFragment))

        return v
    }

    override fun onStart() {
        super.onStart()

        // The listener is added here and removed in onStop, so location callbacks only arrive
        // while the screen is started.
        LocationService.addListener(this)

        loadSettings()
    }

    override fun onStop() {
        LocationService.removeListener(this)
        // The flag is cleared before the reset, so a later stop without new changes does not reset
        // again.
        if(usersChanged) {
            usersChanged = false
            UserService.resetUsers()
        }
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment has no activity at this point, the receiver is never registered.
        activity?.applicationContext?.let {
            LocalBroadcastManager.getInstance(it)
                    .registerReceiver(currentUserReceiver, IntentFilter("com.thedropletapp.Droplet.currentUserUpdated"))
        }
    }

    override fun onDestroy() {
        activity?.applicationContext?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(currentUserReceiver)
        }
        super.onDestroy()
    }

    /**
     * Lets the slider listeners or other screens request a user reset when this screen stops.
     */
    fun setUsersChanged(changed: Boolean) {
        usersChanged = changed
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onSettingsRefreshed() {
    }

    fun updateAgeLabel(updateUser: Boolean) {
        // Returns early when there is no view, for example when reached after onDestroyView.
        val v = view ?: return

        val minAge = v.findViewById<MultiSlider>(ViewIds.ageSlider)!!
                .getThumb(0).getValue()
        val maxAge = v.findViewById<MultiSlider>(ViewIds.ageSlider)!!
                .getThumb(1).getValue()

        // Thumbs at 25 and 65 give the label "25 - 60+", while 25 and 40 give "25 - 40". The label
        // caps at 60, but the real maxAge, such as 65, is still what gets stored.
        if (maxAge >= 60) {
            v.findViewById<TextView>(ViewIds.ageLabel)!!.text = "$minAge - 60+"
        } else {
            v.findViewById<TextView>(ViewIds.ageLabel)!!.text = "$minAge - $maxAge"
        }

        // loadSettings passes false so that values it has just read from the user are not written
        // straight back.
        if (updateUser) {
            AuthService.currentUser?.setMinAge(minAge.toLong())
            AuthService.currentUser?.setMaxAge(maxAge.toLong())
        }
    }

    override fun locationDidChange() {
        super.locationDidChange()
        onLocationUpdated()
    }

    fun onLocationUpdated() {
    }

    fun updateHeightLabel(updateUser: Boolean) {
        val v = view ?: return

        val minHeight = v.findViewById<MultiSlider>(ViewIds.heightSlider)!!
                .getThumb(0).getValue()
        val maxHeight = v.findViewById<MultiSlider>(ViewIds.heightSlider)!!
                .getThumb(1).getValue()

        // A minimum of 140 shows as "< " followed by 145 cm formatted, and 160 shows as formatted
        // 160. Only the label is capped; the stored height keeps the slider value.
        val minHeightLabel = if (minHeight <= 145) {
            "< ${DistanceFormatter.formatCentimeters(145L)}"
        } else {
            DistanceFormatter.formatCentimeters(minHeight.toLong())
        }

        val maxHeightLabel = if (maxHeight >= 190) {
            "> ${DistanceFormatter.formatCentimeters(190L)}"
        } else {
            DistanceFormatter.formatCentimeters(maxHeight.toLong())
        }

        v.findViewById<TextView>(ViewIds.heightLabel)!!.text = "$minHeightLabel - $maxHeightLabel"

        // Heights are written only when the current user is a CustomUser; other user types skip
        // this step.
        if(updateUser) {
            (AuthService.currentUser as? CustomUser)?.minHeight = minHeight.toDouble()
            (AuthService.currentUser as? CustomUser)?.maxHeight = maxHeight.toDouble()
        }
    }

    fun loadSettings() {
        val user = AuthService.currentUser
        // Age thumbs are set only when there is a user, but the label is refreshed either way from
        // whatever the sliders currently hold.
        if (user != null) {
            view?.findViewById<MultiSlider>(ViewIds.ageSlider)?.getThumb(0)?.setValue(user.getMinAge().toInt())
            view?.findViewById<MultiSlider>(ViewIds.ageSlider)?.getThumb(1)?.setValue(user.getMaxAge().toInt())
        }
        updateAgeLabel(false)

        (AuthService.currentUser as? CustomUser)?.let {
            // toInt truncates toward zero, so a stored 170.9 shows as 170 and is later written
            // back as 170.0 once the sliders update the user.
            view?.findViewById<MultiSlider>(ViewIds.heightSlider)?.getThumb(0)?.setValue(it.minHeight.toInt())
            view?.findViewById<MultiSlider>(ViewIds.heightSlider)?.getThumb(1)?.setValue(it.maxHeight.toInt())
        }
        updateHeightLabel(false)

        onLocationUpdated()
        onSettingsRefreshed()
        updateCustomFilterLabel()

        // The steps above use safe calls, so they are skipped when there is no view; the rest
        // needs the view.
        val v = view ?: return

        // Assigning progress or isChecked in code can fire the attached listeners when the value
        // actually changes; the SeekBar reports it with fromUser set to false.
        v.findViewById<SeekBar>(ViewIds.distanceSlider)!!.progress = UserSettings.maxDistance
        v.findViewById<SwitchCompat>(ViewIds.showMeSwitch)!!.isChecked = UserSettings.showMe
        v.findViewById<SwitchCompat>(ViewIds.matchNotificationsSwitch)!!.isChecked = UserSettings.matchNotifications
        v.findViewById<SwitchCompat>(ViewIds.messageNotificationsSwitch)!!.isChecked = UserSettings.messageNotifications
        v.findViewById<SwitchCompat>(ViewIds.inAppSoundsSwitch)!!.isChecked = UserSettings.inAppSounds
    }

    fun updateCustomFilterLabel() {
        // Shows the selected filter values joined with ", "; an empty selection clears the label.
        view?.findViewById<TextView>(ViewIds.customFilterDataLabel)?.text = SuitableFilters.selectedFilterData().joinToString()
    }
}
