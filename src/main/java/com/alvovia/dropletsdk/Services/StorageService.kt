package com.alvovia.dropletsdk.Services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri

import c.c.b.d.c_2
import c.c.b.d.g

import java.io.ByteArrayOutputStream
import java.util.UUID

object StorageService {

    init {
        // Runs once, on first use of StorageService, before any upload.
        ConnectionService.getConnected()
    }

    fun resizeImage(imageUri: Uri, height: Int, width: Int) : ByteArray {
        // extractThumbnail scales and centre-crops to exactly width by height.
        val thumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imageUri.path), width, height)
        val outputStream = ByteArrayOutputStream()
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        return outputStream.toByteArray()
    }

    fun uploadAttachment(uri: Uri, toLocation: String, name: String?, customMeta: Map<String,String>?, completion: (url: String) -> Unit, progress: ((percentCompleted: Float) -> Unit)?, failed: () -> Unit){

        // A null name gets a random UUID, so separate uploads never share a key.
        val shortName = name ?: UUID.randomUUID().toString()

        val meta = g.a_2().let { metaBuilder ->

            customMeta?.forEach {
                metaBuilder.a(it.key, it.value)
            }

            metaBuilder.a()
        }
        val task = c_2.b().a(toLocation).a(shortName).a(uri, meta)
        task.a_9 {
            // completion runs only when the chain yields a URL; a null anywhere calls failed
            // instead.
            it.c()?.f()?.also { downloadUrl ->
                completion.invoke(downloadUrl)
            } ?: failed.invoke()
        }
        task.a {
            progress?.invoke(it.b().toFloat() / it.d())
        }
        task.a_6 {
            failed.invoke()
        }
        task.a_8 {
            failed.invoke()
        }
    }

    fun uploadImage(imageUri: Uri, toLocation: String, name: String?, createThumb: Boolean, customMeta: Map<String,String>?, completion: (mainUrl: String, thumbUrl: String?) -> Unit, progress: ((percentCompleted: Float) -> Unit)?, failed: () -> Unit ) {
        val shortName = name ?: UUID.randomUUID().toString()

        val meta = g.a_2().let { metaBuilder ->
            metaBuilder.e("image/jpeg")
            customMeta?.forEach {
                metaBuilder.a(it.key, it.value)
            }

            metaBuilder.a()
        }
        val task = c_2.b().a(toLocation).a(shortName).a(imageUri, meta)
        task.a_9 {
            it.c()?.f()?.also {downloadUrl ->

                val thumbData = resizeImage(imageUri, 250, 250)
                val thumbUrlHolder = arrayOfNulls<String?>(1)
                if(createThumb) {
                    // The thumbnail is stored beside the main file as the short name plus "thumb",
                    // with the same JPEG content type and custom metadata.
                    val thumbTask = c_2.b().a(toLocation).a(shortName + "thumb").a(thumbData, meta)
                    thumbTask.a_9 {
                        thumbUrlHolder[0] = it.c()?.f()
                        // With a thumbnail, completion waits for the second upload; the thumbnail
                        // URL may still be null.
                        completion.invoke(downloadUrl, thumbUrlHolder[0])
                    }
                    // The thumbnail upload covers the second half of the reported progress
                    thumbTask.a {storage ->
                        progress?.invoke(0.5f + storage.b().toFloat() / storage.d() / 2.0f)
                    }
                    thumbTask.a_6 {
                        failed.invoke()
                    }
                    thumbTask.a_8 {
                        failed.invoke()
                    }
                }
                else {
                    completion.invoke(downloadUrl, null)
                }


            } ?: failed.invoke()
        }
        task.a {
            // Example: 30 of 60 units sent gives 0.5, halved to 0.25 when a thumbnail follows.
            var percent = it.b().toFloat() / it.d()
            // With a thumbnail to follow, the main upload covers only the first half
            if(createThumb) percent /= 2.0f
            progress?.invoke(percent)
        }
        task.a_6 {
            failed.invoke()
        }
        task.a_8 {
            failed.invoke()
        }

    }
}
