package shared.media.image.urls

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

/**
 * Turns an entry of a user's images into what Glide loads: the file's StorageReference, read
 * through the app's Glide module. Entries are storage paths, or download URLs where an upload
 * stored its URL.
 */
class ImageUrlFactory private constructor() {

    fun buildUrl(imageKey: String): StorageReference {
        val storage = FirebaseStorage.getInstance()
        return if (imageKey.contains("://")) storage.getReferenceFromUrl(imageKey) else storage.getReference(imageKey)
    }

    companion object {
        private val instance = ImageUrlFactory()

        @JvmStatic
        fun getInstance(): ImageUrlFactory = instance
    }
}
