/*
 * Activity extension that returns the NavController for the view with the given id.
 */
package app.navigation

import android.app.Activity
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.Navigation

fun Activity.findNavController(@IdRes viewId: Int): NavController {
    return Navigation.findNavController(this , viewId)
}
