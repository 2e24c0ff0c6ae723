/*
 * Shows an image attachment full screen in a zoomable photo view, loading it through Glide from
 * the Firebase Storage path passed under "attachmentRef". The toolbar's navigation button closes
 * the screen.
 */
package com.raltario.Salam.Fragments.Chat

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.storage.FirebaseStorage
import com.raltario.Salam.GlideApp
import com.raltario.Salam.R
import com.raltario.Salam.ViewIds
import com.raltario.Salam.Fragments.SlideUpFragment

class ImageAttachmentFragment : SlideUpFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragment = inflater.inflate(R.layout.fragment_image_attachment, container, false)
        // Without that argument the layout is still shown, just with no image loaded.
        val ref = arguments?.getString("attachmentRef")
        if (ref != null) {
            // Show image.
            val photoView = fragment.findViewById<PhotoView>(ViewIds.attachmentPhotoView)
            // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
            GlideApp.with(this).load(FirebaseStorage.getInstance().getReference(ref)).into(photoView)
        }
        fragment.findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener(NavigateUpClickListener(fragment))
        return fragment
    }
}
