/*
 * Profile-picture step of sign-in. The result of a picked image either triggers a
 * storage-permission request or starts a square crop, and the cropped file is uploaded under the
 * user's profile-image reference while a progress HUD is shown. routeAfterUpload chooses the next
 * step from the CustomUser flags: verification, pending verification, or finishing login. imageUri
 * carries the picked image across the permission request. In some back-stack states, back logs the
 * user out instead of navigating.
 */
package com.raltario.Salam.Fragments.Auth

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.navigation.fragment.findNavController
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.StorageService
import com.kaopiz.kprogresshud.KProgressHUD
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.BackPressHandler

class PictureEntryFragment: SlideUpFragment(), BackPressHandler {

    /**
     * Picked image held while READ_EXTERNAL_STORAGE is requested, so that
     * onRequestPermissionsResult can start the crop with it.
     */
    private var imageUri: Uri? = null

    /**
     * Consumed (after logout) when the back stack has exactly one entry, or when the entry just
     * below the top is the code-entry screen. Example: with three entries and the second named
     * "1-<codeEntryFragment id>", the user is logged out and true is returned.
     */
    override fun onBackPressed(): Boolean {
        val fragmentManager = fragmentManager ?: return false

        val sizeBackStack = fragmentManager.backStackEntryCount
        if (sizeBackStack == 1) {
            // Do nothing
        } else {
            // With zero entries there is nothing below to inspect, so back is left to normal
            // handling.
            if (sizeBackStack <= 1) return false
            val nextFragment = fragmentManager.getBackStackEntryAt(sizeBackStack - 2)
            val nextFragmentName = nextFragment.name
            // Entry names are "<index>-<destination id>"; the part after the dash is read as a
            // decimal destination id. A null or non-numeric name gives null and never matches.
            val nextFragmentId = nextFragmentName?.substringAfter('-')?.toIntOrNull()

            if (nextFragmentId != R.id.codeEntryFragment) return false
        }

        AuthService.logout(null)
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_picture_entry, container, false)

        view.findViewById<ImageButton>(ViewIds.backButton).setOnClickListener(NavigateBackClickListener(this, view))
        view.findViewById<ImageButton>(ViewIds.selectPictureButton).setOnClickListener(PictureClickListener(this))

        return view
    }

    /**
     * Does nothing when no user is signed in or the user is not a CustomUser. needsVerifying is
     * checked before verificationIsPending, so a user with both flags goes to verification. With
     * neither flag, the AuthService listener is told login finished.
     */
    fun routeAfterUpload() {
        val user = AuthService.currentUser ?: return
        val customUser = user as? CustomUser ?: return

        when {
            customUser.needsVerifying -> {
                findNavController().navigate(R.id.toVerificationFragment)
            }
            customUser.verificationIsPending -> {
                findNavController().navigate(R.id.toVerificationPendingFragment)
            }
            else -> {
                AuthService.listener?.didLogin()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val context = context

        // Only a successful chooser result with an attached context is handled here; a cancelled
        // pick does nothing.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK && context != null) {
            val imageUri =  CropImage.getPickImageResultUri(context, data)
            if (CropImage.isReadExternalStoragePermissionsRequired(context, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                this.imageUri = imageUri
                requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE)
            } else {
                // no permissions required or already granted, can start crop image activity
                startImageCrop( context, imageUri)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The cropper result is read before the code is checked because both the success and
            // the error branch use it; other codes, such as cancel, do nothing.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                uploadProfileImage(resultUri)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The error is shown only while the fragment still has a view.
                view?.let { Snackbar.make(it, "Cropping failed: ${result.error?.message}", Snackbar.LENGTH_LONG).show() }
            }
        }
    }


    /**
     * The crop is locked to 1:1 and scaled down to fit within 1000x1000, then saved as JPEG at
     * quality 80. The result returns to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    fun startImageCrop(mContext: Context, imageUri: Uri) {
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .setAutoZoomEnabled(false)
                .setRequestedSize(1000, 1000, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .setOutputCompressQuality(80)
                .start(mContext, this)
    }

    /**
     * The HUD runs from 0 to 100 and the user cannot cancel it. It is passed to the progress,
     * success and failure callbacks.
     */
    fun uploadProfileImage(imageUri: Uri) {
        val progressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setMaxProgress(100)
                .setCancellable(false)
        progressHUD.show()

        val user = AuthService.currentUser ?: return

        // The reference is keyed only by uid, so every upload for one user uses the same
        // reference.
        val ref = "user_profile_images/${user.uid}"
        StorageService.uploadImage(
                imageUri,
                ref,
                null,
                false,
                null,
                ImageUploadCallback(this, progressHUD, user),
                ProgressCallback(progressHUD),
                UploadFailureCallback(this, progressHUD)
        )
    }

    /**
     * Handles two request codes. Camera permission relaunches the image picker, and storage
     * permission resumes the crop with the saved imageUri. Denial, or an empty result array, shows
     * a snackbar instead.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val context = context ?: return

        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(context, this)
            } else {
                view?.let {
                    Snackbar.make(it, "Cancelling, required permissions are not granted", Snackbar.LENGTH_LONG).show()
                }
            }
        }
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (imageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startImageCrop(context, imageUri!!)
            } else {
                view?.let {
                    Snackbar.make(it, "Cancelling, required permissions are not granted", Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
