/*
 * Slide-up screen that asks for fine location permission and closes once it is granted. The allow
 * button's click goes to LocationPermissionClickListener. The grant result returns through
 * onRequestPermissionsResult. On success it pops this screen and requests a location. On a
 * permanent denial it shows a dialog aimed at this fragment. Choosing that dialog's settings
 * option arrives in onItemReselected with the settings request code and opens this app's system
 * details page. onResume repeats the granted check, so coming back from Settings with permission
 * on also closes the screen.
 */
package com.raltario.Salam.Fragments.Matching

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.fragment.findNavController
import com.alvovia.dropletsdk.Services.LocationService
import com.raltario.Salam.Fragments.AlertDialogFragment
import com.raltario.Salam.Fragments.ItemSelectionListener
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.MainApplication
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds

class LocationPermissionFragment : SlideUpFragment(), ItemSelectionListener
{
    // Request code passed to the dialog that leads to the app settings
    private val settingsRequestCode = 10293

    public override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?,
                                     savedInstanceState : Bundle?) : View
    {
        // Inflate the layout
        val view = inflater.inflate(R.layout.fragment_location_permission, container, false)

        // Set on click listener
        val allowButton = view.findViewById<Button>(ViewIds.allowLocationButton)
        allowButton.setOnClickListener(LocationPermissionClickListener(this))

        return view
    }

    public override fun onResume()
    {
        super.onResume()

        // This runs on every resume, including the first, so the screen closes at once if
        // permission was already granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED)
        {
            findNavController().popBackStack()
            LocationService.requestLocation()
        }
    }

    override fun onItemReselected(id : Int)
    {
        // Only the code set on the settings dialog is handled here; any other id goes to the
        // interface's default handling.
        if (id == settingsRequestCode)
        {
            val intent = Intent ()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri : Uri = Uri.fromParts("package", MainApplication.getAppContext().packageName, null)
            intent.data = uri
            startActivity(intent)
        }
        else
        {
            super<ItemSelectionListener>.onItemReselected(id)
        }
    }

    override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<out String>,
                                            grantResults : IntArray)
    {
        if (requestCode == LocationService.REQUEST_LOCATION_PERMISSION)
        {
            // If permission is granted
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                findNavController().popBackStack()
                LocationService.requestLocation()
            }
            // If permission is denied and the system will not ask again
            else if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION))
            {
                val dialog = AlertDialogFragment.newInstance("Location Permission Required",
                    "Please enable the Location permission in Settings",
                    "Settings", null,
                    "Cancel")
                // This request code is what lets onItemReselected recognise the dialog's settings
                // choice.
                dialog.setTargetFragment(this, settingsRequestCode)
                dialog.show(parentFragmentManager, "Dialog")
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
