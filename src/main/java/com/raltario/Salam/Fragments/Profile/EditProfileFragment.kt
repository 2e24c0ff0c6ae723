/*
 * Lets the signed-in user edit profile text fields, height, marital status and six picture slots,
 * writing changes onto AuthService.currentUser. onCreateView wires the views and listeners,
 * onViewCreated fills the form from the user, and saveFields copies the form back on every back
 * press. A picture goes from the picker, through a storage permission request when one is needed,
 * to the crop screen; onActivityResult then uploads it, and updateImageViews redraws the slots
 * from user.images. Tapping a filled slot opens a bottom sheet instead of the picker. Being the
 * user's listener keeps the slots in step with later user updates until the view is destroyed.
 */
package com.raltario.Salam.Fragments.Profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AlertDialog
import android.text.InputFilter
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.NumberPicker
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.alvovia.dropletsdk.Model.UserListener
import com.alvovia.dropletsdk.Services.AuthService
import com.alvovia.dropletsdk.Services.StorageService
import com.google.firebase.storage.FirebaseStorage
import com.kaopiz.kprogresshud.KProgressHUD
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.raltario.Salam.Fragments.SlideUpFragment
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Model.CustomUser
import com.raltario.Salam.Model.MaritalStatus
import com.raltario.Salam.Utils.DistanceFormatter
import com.raltario.Salam.Fragments.BackPressHandler
import kotlin.math.roundToInt

class EditProfileFragment : SlideUpFragment(), UserListener, BackPressHandler, NumberPicker.OnValueChangeListener {

    /**
     * Null means no existing slot is targeted; onImageSlotClicked clears it before opening the
     * picker for an empty slot.
     */
    var selectedIndex: Int? = null
    /**
     * Assigned in onCreateView, so updateImageViews must not run before then; position i shows
     * user.images[i].
     */
    lateinit var imageViews: List<ImageView>
    /**
     * Buttons are matched to slots by their tag, read as a String and parsed to an Int, not by
     * list position, so every button's tag must hold its slot number as text.
     */
    lateinit var imageButtons: List<ImageButton>
    /**
     * Holds the picked image while the storage permission request is pending;
     * onRequestPermissionsResult starts the crop from it.
     */
    private var pendingImageUri: Uri? = null

    /**
     * Hard limit on the about text, enforced by the LengthFilter set in onCreateView.
     */
    val maxAboutLength = 500

    private val aboutTextWatcher: TextWatcher = CharacterCountWatcher(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_edit_profile, container, false)

        // Registering as listener makes later user updates refresh the pictures through userUpdated.
        AuthService.currentUser?.listener = this

        imageViews = listOf(
            view.findViewById(ViewIds.editProfileImageView1) as ImageView,
            view.findViewById(ViewIds.editProfileImageView2) as ImageView,
            view.findViewById(ViewIds.editProfileImageView3) as ImageView,
            view.findViewById(ViewIds.editProfileImageView4) as ImageView,
            view.findViewById(ViewIds.editProfileImageView5) as ImageView,
            view.findViewById(ViewIds.editProfileImageView6) as ImageView
        )

        imageButtons = listOf(
            view.findViewById(ViewIds.imageEditButton1) as ImageButton,
            view.findViewById(ViewIds.imageEditButton2) as ImageButton,
            view.findViewById(ViewIds.imageEditButton3) as ImageButton,
            view.findViewById(ViewIds.imageEditButton4) as ImageButton,
            view.findViewById(ViewIds.imageEditButton5) as ImageButton,
            view.findViewById(ViewIds.imageEditButton6) as ImageButton
        )

        view.findViewById<Button>(ViewIds.editProfileSaveButton).setOnClickListener(SaveClickListener(this, view))

        view.findViewById<EditText>(ViewIds.aboutMeTextField).apply {
            // Typing or pasting beyond maxAboutLength is cut off by the filter rather than
            // rejected afterwards.
            filters = arrayOf(InputFilter.LengthFilter(maxAboutLength))
            addTextChangedListener(aboutTextWatcher)
        }

        imageButtons.forEach {
            it.setOnClickListener(ImageIndexClickListener(this))
        }

        view.findViewById<Button>(ViewIds.heightTextField).setOnClickListener(HeightPickerOpenListener(this))
        view.findViewById<Button>(ViewIds.customFilterDataTextField).setOnClickListener(CustomFilterOpenListener(this))
        view.findViewById<Button>(ViewIds.maritalStatusTextField).setOnClickListener(MaritalStatusOpenListener(this))

        return view
    }

    override fun onDestroyView() {
        // The listener is cleared only if it is still this fragment, so a listener set by another
        // screen in the meantime stays in place.
        if (AuthService.currentUser?.listener == this) {
            AuthService.currentUser?.listener = null
        }

        super.onDestroyView()
    }

    override fun userUpdated() {
        updateImageViews()
    }

    override fun onBackPressed(): Boolean {
        // Form text is written onto the user on every back press, and false is returned in all
        // cases.
        saveFields()
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form is filled once per view, so text typed before the photo picker and crop screens
        // opened is still there on return.
        fillFormFields(view)
    }

    /**
     * Reads only from AuthService.currentUser. With no user the fields keep their text and only
     * the picture slots are refreshed, and a null view skips every field through the safe calls.
     */
    fun fillFormFields(view: View?) {
        val user = AuthService.currentUser

        if (user != null) {
            view?.findViewById<EditText>(ViewIds.aboutMeTextField)?.setText(user.about)

            // Tracks whether a height was shown, so a user without a height, or one that is not a
            // CustomUser, gets the button cleared instead of keeping old text.
            var setHeight = false
            ((user as? CustomUser)?.height)?.let {
                view?.findViewById<Button>(ViewIds.heightTextField)?.setText(DistanceFormatter.formatCentimeters(it))
                setHeight = true
            }
            if (!setHeight) {
                view?.findViewById<Button>(ViewIds.heightTextField)?.setText("")
            }

            view?.findViewById<EditText>(ViewIds.workTextField)?.setText(user.work)
            view?.findViewById<EditText>(ViewIds.schoolTextField)?.setText(user.school)
            // Fields that exist only on CustomUser are given null for other user types.
            view?.findViewById<Button>(ViewIds.maritalStatusTextField)?.setText((user as? CustomUser)?.maritalStatus?.prettyName)
            view?.findViewById<EditText>(ViewIds.customDataTextField)?.setText((user as? CustomUser)?.customData)
            view?.findViewById<Button>(ViewIds.customFilterDataTextField)?.setText((user as? CustomUser)?.customFilterData)
        }

        updateImageViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val context = context

        // Only a successful pick with a live context is handled; a cancelled pick matches neither
        // branch and does nothing.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK && context != null) {
            val imageUri = CropImage.getPickImageResultUri(context, data)
            if (CropImage.isReadExternalStoragePermissionsRequired(context, imageUri)) {
                pendingImageUri = imageUri
                // The crop is started once the storage permission is granted (request code 201)
                requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE)
            } else {
                startCrop(context, imageUri)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)

            // Crop outcomes other than success and the library's error code, such as a cancel, are
            // ignored.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val resultUri = result.uri
                    // The cropped file is uploaded as soon as the crop screen returns.
                    uploadProfileImage(resultUri)
                }
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ->
                    view?.let { Snackbar.make(it, "Cropping failed: ${result.error?.message}", Snackbar.LENGTH_LONG).show() }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Without an attached context no permission result is acted on.
        val context = context ?: return

        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            // The first grant result decides, and an empty result array counts as denied; a
            // granted camera permission reopens the picker.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(context, this)
            } else {
                view?.let { Snackbar.make(it, "Cancelling, required permissions are not granted", Snackbar.LENGTH_LONG).show() }
            }
        }

        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            val imageUri = pendingImageUri
            // The stored URI is needed as well as the grant; without it the request is treated as
            // denied.
            if (imageUri != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCrop(context, imageUri)
            } else {
                view?.let { Snackbar.make(it, "Cancelling, required permissions are not granted", Snackbar.LENGTH_LONG).show() }
            }
        }
    }

    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        picker?.let {
            // Each picker step adds 2 to a base height of 60
            val value = it.value.toLong() * 2 + 60

            (AuthService.currentUser as? CustomUser)?.let { user ->
                user.height = value
            }

            // For example, a picker value of 55 becomes 55 * 2 + 60 = 170, which is written to a
            // CustomUser and shown on the height button; for other user types only the button text
            // changes.
            view?.findViewById<Button>(ViewIds.heightTextField)?.setText(DistanceFormatter.formatCentimeters(value))
        }
    }

    /**
     * A slot counts as filled when user.images has an entry at that index. With 3 images, index 2
     * opens the options sheet while index 3 opens the picker, and nothing happens without a
     * signed-in user.
     */
    fun onImageSlotClicked(imageButtonIndex: Int) {
        val user = AuthService.currentUser ?: return

        val imageExists = user.images.size > imageButtonIndex
        if (imageExists) {
            showImageOptions(imageButtonIndex)
        } else {
            selectedIndex = null
            startImagePicker(false)
        }
    }

    fun startImagePicker(allowCamera: Boolean) {
        // The picker's result arrives in onActivityResult under the pick request code.
        context?.let { CropImage.startPickImageActivity(it, this) }
    }

    /**
     * Starts with a square crop box that the user may reshape, since the ratio is not fixed. The
     * output is scaled to fit within 1000 by 1000, keeping its proportions, and saved as JPEG at
     * quality 80. The result returns through onActivityResult under the crop request code.
     */
    fun startCrop(context: Context, imageUri: Uri) {
        CropImage.activity(imageUri)
            .setAspectRatio(1, 1)
            .setAutoZoomEnabled(true)
            .setFixAspectRatio(false)
            .setRequestedSize(1000, 1000, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
            .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
            .setOutputCompressQuality(80)
            .start(context, this)
    }

    /**
     * Shows a non-cancellable progress ring and uploads to a folder named by the user's uid. The
     * three callbacks report success, progress and failure.
     */
    fun uploadProfileImage(imageUri: Uri) {
        val progressDialog = KProgressHUD.create(context)
        progressDialog.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
        progressDialog.setMaxProgress(100)
        progressDialog.setCancellable(false)
        progressDialog.show()

        val user = AuthService.currentUser ?: return

        StorageService.uploadImage(
            imageUri,
            "user_profile_images/${user.uid}",
            null,
            false,
            null,
            { imageRef, imageUrl ->
                progressDialog.dismiss()
                // The URL is stored when present and the storage ref otherwise. Both are later
                // resolved with getReferenceFromUrl. A slot picked for replacing gets the new image.
                ImageUploadCompleteCallback(this, progressDialog, user).invoke(imageUrl ?: imageRef, imageUrl)

                updateImageViews()
            },
            {
                // The reported progress is scaled by 100 and rounded to match the max of 100, so
                // 0.456 shows as 46.
                progressDialog.setProgress((it * 100).roundToInt())
            },
            {
                progressDialog.dismiss()
                // The dialog is dismissed and the alert shown on every failure.
                context?.let { AlertDialog.Builder(it).setTitle("Uh oh!").setMessage("There was a problem uploading your Image").setPositiveButton("Okay") { _, _ -> }.show() }
            }
        )
    }

    /**
     * Redraws all six slots from user.images. An index with an entry is loaded through Glide from
     * its storage reference and its button marked selected. An index without one, or any index
     * when the fragment has no context, is cleared and its button unselected. Entries must be URLs
     * or references that getReferenceFromUrl accepts.
     */
    fun updateImageViews() {
        val user = AuthService.currentUser
        val context = context

        imageViews.forEachIndexed { i, imageView ->
            val urlOrRef = user?.images?.getOrNull(i)
            if (context == null || urlOrRef == null) {
                imageView.setImageDrawable(null)
                imageButtons.find { (it.tag as String).toInt() == i }?.isSelected = false
            } else {
                // Integer division of densityDpi by 160 gives a whole scale factor, so a 480 dpi
                // screen yields 3 * 10 = 30 pixels.
                val cornerRadius = (context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT * 10)
                // The circle crop is applied first, then the rounded corners.
                val options = RequestOptions()
                    .transforms(
                        CircleCrop(),
                        RoundedCorners(cornerRadius)
                    )
                GlideApp.with(this).load(FirebaseStorage.getInstance().getReferenceFromUrl(urlOrRef)).apply(options).into(imageView)
                imageButtons.find { (it.tag as String).toInt() == i }?.isSelected = true
            }
        }
    }

    /**
     * Builds a fresh bottom sheet on each tap; its button listeners get the slot index and the
     * dialog so they can act on that slot and close the sheet.
     */
    fun showImageOptions(index: Int) {
        val ctx = context ?: return

        val sheetDialog = BottomSheetDialog(ctx)
        val dialogView = layoutInflater.inflate(R.layout.sheetmenu_edit_profile_image_options, null)
        sheetDialog.setContentView(dialogView)
        sheetDialog.show()
        // Slot 0 is already the main picture, so the make-main action is hidden for it.
        if (index != 0) {
            dialogView.findViewById<Button>(ViewIds.imageRemovalMakeMainButton).visibility = View.VISIBLE
            dialogView.findViewById<Button>(ViewIds.imageRemovalMakeMainButton)
                .setOnClickListener(MoveImageToFrontListener(index, sheetDialog))
        } else {
            dialogView.findViewById<Button>(ViewIds.imageRemovalMakeMainButton).visibility = View.GONE
        }
        dialogView.findViewById<Button>(ViewIds.imageRemovalReplaceButton)
            .setOnClickListener(ReplaceImageListener(this, index, sheetDialog))
        val user = AuthService.currentUser
        // Delete is offered only when more than one image exists, so this sheet never removes the
        // last picture.
        if ((user?.images?.size ?: 0) > 1) {
            dialogView.findViewById<Button>(ViewIds.imageRemovalDeleteButton).visibility = View.VISIBLE
            dialogView.findViewById<Button>(ViewIds.imageRemovalDeleteButton)
                .setOnClickListener(RemoveImageListener(this, index, sheetDialog))
        } else {
            dialogView.findViewById<Button>(ViewIds.imageRemovalDeleteButton).visibility = View.GONE
        }

    }

    /**
     * Works on a copy of the list and assigns the whole new list back to the user. The storage
     * object is deleted only after its entry is gone from the list, and an out-of-range index or a
     * missing user changes nothing.
     */
    fun removeImage(index: Int) {
        var urls = AuthService.currentUser?.images?.toMutableList()

        val urlOrRef = urls?.getOrNull(index)

        if (urls != null && urlOrRef != null) {
            urls.removeAt(index)
            AuthService.currentUser?.images = urls

            deleteImageFromStorage(urlOrRef)
        }
    }

    fun deleteImageFromStorage(ref: String) {
        // The delete is not awaited; only its failure is handled, by DeleteImageFailureListener.
        FirebaseStorage.getInstance().getReferenceFromUrl(ref).delete().addOnFailureListener(DeleteImageFailureListener)
    }

    /**
     * Copies the form onto the user without validation and needs the fragment's view to exist, as
     * each read asserts it is non-null. An empty custom filter text is saved as null rather than
     * as an empty string.
     */
    fun saveFields() {
        val user = AuthService.currentUser ?: return

        user.about = view!!.findViewById<EditText>(ViewIds.aboutMeTextField).text.toString()
        user.work = view!!.findViewById<EditText>(ViewIds.workTextField).text.toString()
        user.school = view!!.findViewById<EditText>(ViewIds.schoolTextField).text.toString()
        (user as? CustomUser)?.maritalStatus = MaritalStatus.fromPrettyName(view!!.findViewById<Button>(ViewIds.maritalStatusTextField).text.toString())
        (user as? CustomUser)?.customData = view!!.findViewById<EditText>(ViewIds.customDataTextField).text.toString()
        (user as? CustomUser)?.customFilterData = view!!.findViewById<Button>(ViewIds.customFilterDataTextField).text.toString().takeIf { it.isNotEmpty() }
    }

}
