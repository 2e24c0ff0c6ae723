/*
 * Runs a verification screen whose image step picks an image, crops it to a square and uploads it
 * behind a progress HUD. Activity results arrive in onActivityResult. When reading the picked
 * image needs storage permission, the URI waits in pendingImageUri until
 * onRequestPermissionsResult resumes cropping. onStart shows the failed-verification notice from
 * the current user's status, and a back press sends the whole task to the background rather than
 * leaving the screen.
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
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.StorageService
import com.kaopiz.kprogresshud.KProgressHUD
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.Model.VerificationStatus
import com.raltario.Salam.Fragments.BackPressHandler

class VerificationFragment: SlideUpFragment(), BackPressHandler {

    /**
     * Holds the picked image URI only while storage permission is being requested;
     * onRequestPermissionsResult reads it back.
     */
    private var pendingImageUri: Uri? = null

    override fun onBackPressed(): Boolean {
        activity?.moveTaskToBack(true)
        return true
    }

    override fun onStart() {
        super.onStart()
        // With no current user, or one that is not a CustomUser, this returns early and leaves the
        // notice as the layout set it.
        val user = AuthService.currentUser as? CustomUser ?: return

        view?.let {
            val badge = it.findViewById<TextView>(ViewIds.verificationFailedNotice)
            badge?.visibility = if(user.verificationStatus == VerificationStatus.failed) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_verification, container, false)

        val backButton = view.findViewById<ImageButton>(ViewIds.backButton)
        backButton.setOnClickListener(VerificationNavigationListener(this, view))

        val selfieButton = view.findViewById<Button>(ViewIds.takeSelfieButton)
        selfieButton.setOnClickListener(CropPickerClickListener(this))

        val editProfileButton = view.findViewById<Button>(ViewIds.editProfileButton)
        editProfileButton.setOnClickListener(EditProfileClickListener(view))

        return view
    }

    fun navigateToPending() {
        NavHostFragment.findNavController(this).navigate(R.id.toVerificationPendingFragment)
    }

    fun startCrop(mContext: Context, imageUri: Uri) {
        // Crops to a fixed 1:1 square without auto zoom, resizes the output to fit inside 500 by
        // 500 pixels and saves it as JPEG at quality 80. Starting with this fragment routes the
        // result to its onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setAspectRatio(1, 1)
            .setFixAspectRatio(true)
            .setAutoZoomEnabled(false)
            .setRequestedSize(500, 500, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
            .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
            .setOutputCompressQuality(80)
            .start(mContext, this)
    }

    fun uploadImage(imageUri: Uri) {
        // The HUD is determinate from 0 to 100 and cannot be cancelled by the user. It is shown
        // before the upload starts, and UploadFailureAction dismisses it on failure.
        val hud = KProgressHUD.create(context).apply {
            setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
            setMaxProgress(100)
            setCancellable(false)
            show()
        }

        val user = AuthService.currentUser ?: return
        // The storage path is keyed by the user's uid, so a uid of abc gives
        // verification_images/abc.
        val path = "verification_images/" + user.uid

        // PendingVerificationWriter and UploadProgressListener also receive the HUD, and the
        // writer gets this fragment and the user as well.
        StorageService.uploadImage(
            imageUri, path,
            null, false, null,
            PendingVerificationWriter(this, user, hud),
            UploadProgressListener(hud),
            UploadFailureAction(this, hud)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val mContext = context

        // Only a successful chooser result with an attached context is handled, so a cancelled
        // pick does nothing.
        if(requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK && mContext != null) {
            val result = CropImage.getPickImageResultUri(mContext, data)
            // Some picked URIs can only be read with storage permission; in that case cropping
            // waits for the permission result instead of starting now.
            val needsPermission = CropImage.isReadExternalStoragePermissionsRequired(mContext, result)

            if(needsPermission) {
                // Reading the picked image needs storage permission first
                pendingImageUri = result
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE)
            } else {
                startCrop(mContext, result)
            }
        } else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A cropped image is uploaded only on RESULT_OK.
            val result = CropImage.getActivityResult(data)
            if(resultCode == Activity.RESULT_OK) {
                uploadImage(result.uri)
            } else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.error
            }
        }
    }

    /**
     * Two request codes end here: camera permission restarts the image chooser, and storage
     * permission resumes cropping of the stored URI.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val mContext = context ?: return
        if(requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            // Only the first grant result is checked, and an empty array, as Android returns for
            // an interrupted request, counts as a denial.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(mContext, this)
            } else {
                view?.let {
                    Snackbar.make(it, "Cancelling, required permissions are not granted", Snackbar.LENGTH_LONG).show()
                }
            }
        }

        if(requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // A null pendingImageUri is treated like a denial, so the user sees the cancelling
            // message.
            if(pendingImageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCrop(mContext, pendingImageUri!!)
            } else {
                view?.let {
                    Snackbar.make(it, "Cancelling, required permissions are not granted", Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

}
