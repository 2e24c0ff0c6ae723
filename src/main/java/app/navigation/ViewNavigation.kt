/*
 * View extension returning the NavController this view belongs to.
 */
package app.navigation

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation

inline fun View.findNavController(): NavController {
    return Navigation.findNavController(this)
}
