/*
 * Uploads files and images to Firebase Storage and reports back through callbacks. Each upload
 * builds StorageMetadata from optional custom pairs and puts the file at toLocation/name, using a
 * random UUID when name is null. Image uploads can chain a second upload of a 250×250 JPEG
 * thumbnail made by resizeImage, which starts only after the main upload succeeds. Progress is a
 * fraction from 0 to 1, and failed is the single path for failures, cancels and a missing result
 * path.
 */
package com.alvovia.dropletsdk.Services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import com.alvovia.dropletsdk.DropletBaseApp

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata

import java.io.ByteArrayOutputStream
import java.util.UUID

object StorageService {

    /**
     * Reading ConnectionService.connected forces ConnectionService to be initialized the first
     * time StorageService is used.
     */
    init {
        ConnectionService.connected
    }

    /**
     * Decodes the image through the app's content resolver, scales and center-crops it to exactly
     * width by height, and returns JPEG bytes at quality 100; extractThumbnail takes width before
     * height, the reverse of this signature.
     */
    fun resizeImage(imageUri: Uri, height: Int, width: Int) : ByteArray {
        val image = DropletBaseApp.getAppContext().contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) }
        val thumb = ThumbnailUtils.extractThumbnail(image, width, height)
        val outputStream = ByteArrayOutputStream()
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        return outputStream.toByteArray()
    }

    fun uploadAttachment(uri: Uri, toLocation: String, name: String?, customMeta: Map<String,String>?, completion: (url: String) -> Unit, progress: ((percentCompleted: Float) -> Unit)?, failed: () -> Unit){

        val shortName = name ?: UUID.randomUUID().toString()

        val meta = StorageMetadata.Builder().let { metaBuilder ->

            customMeta?.forEach {
                metaBuilder.setCustomMetadata(it.key, it.value)
            }

            metaBuilder.build()
        }
        val task = FirebaseStorage.getInstance().getReference(toLocation).child(shortName).putFile(uri, meta)
        task.addOnSuccessListener {
            // completion runs only when the upload reports the stored file's path; a null
            // anywhere calls failed instead.
            it.metadata?.path?.also { downloadUrl ->
                completion.invoke(downloadUrl)
            } ?: failed.invoke()
        }
        task.addOnProgressListener {
            // Reports a fraction, not a percent: 512 of 2048 bytes gives 0.25.
            progress?.invoke(it.bytesTransferred.toFloat() / it.totalByteCount)
        }
        task.addOnFailureListener {
            failed.invoke()
        }
        task.addOnCanceledListener {
            failed.invoke()
        }
    }

    fun uploadImage(imageUri: Uri, toLocation: String, name: String?, createThumb: Boolean, customMeta: Map<String,String>?, completion: (mainUrl: String, thumbUrl: String?) -> Unit, progress: ((percentCompleted: Float) -> Unit)?, failed: () -> Unit ) {
        val shortName = name ?: UUID.randomUUID().toString()

        val meta = StorageMetadata.Builder().let { metaBuilder ->
            metaBuilder.setContentType("image/jpeg")
            customMeta?.forEach {
                metaBuilder.setCustomMetadata(it.key, it.value)
            }

            metaBuilder.build()
        }
        val task = FirebaseStorage.getInstance().getReference(toLocation).child(shortName).putFile(imageUri, meta)
        task.addOnSuccessListener {
            it.metadata?.path?.also {downloadUrl ->

                val thumbUrlHolder = arrayOfNulls<String?>(1)
                if(createThumb) {
                    val thumbData = resizeImage(imageUri, 250, 250)
                    // The thumbnail is stored beside the main file under its name plus "thumb",
                    // reusing the same metadata and its image/jpeg type.
                    val thumbTask = FirebaseStorage.getInstance().getReference(toLocation).child(shortName + "thumb").putBytes(thumbData, meta)
                    thumbTask.addOnSuccessListener {
                        thumbUrlHolder[0] = it.metadata?.path
                        // With createThumb, completion waits for the thumbnail, so a thumbnail
                        // failure calls failed even though the main file is already stored.
                        completion.invoke(downloadUrl, thumbUrlHolder[0])
                    }
                    // The thumbnail upload covers the second half of the reported progress
                    thumbTask.addOnProgressListener {snapshot ->
                        progress?.invoke(0.5f + snapshot.bytesTransferred.toFloat() / snapshot.totalByteCount / 2.0f)
                    }
                    thumbTask.addOnFailureListener {
                        failed.invoke()
                    }
                    thumbTask.addOnCanceledListener {
                        failed.invoke()
                    }
                }
                else {
                    completion.invoke(downloadUrl, null)
                }


            } ?: failed.invoke()
        }
        task.addOnProgressListener {
            // For example, 300 of 600 bytes gives 0.5, halved to 0.25 with createThumb; a
            // thumbnail at 100 of 400 bytes then reports 0.5 + 0.25/2 = 0.625.
            var percent = it.bytesTransferred.toFloat() / it.totalByteCount
            // With a thumbnail to follow, the main upload covers only the first half
            if(createThumb) percent /= 2.0f
            progress?.invoke(percent)
        }
        task.addOnFailureListener {
            failed.invoke()
        }
        task.addOnCanceledListener {
            failed.invoke()
        }

    }
}
