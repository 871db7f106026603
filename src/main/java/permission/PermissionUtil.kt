/*
 * Filters the requested permissions down to those not yet granted and either reports success at
 * once or hands the rest to a headless fragment. That fragment requests them as it is created,
 * reports one result to the callback, then removes itself. The callback and permission list live
 * only in the fragment's fields, so they are set before the fragment is committed.
 */
package permission

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

/**
 * Checks a group of runtime permissions. When all are granted the callback hears so at once;
 * otherwise a headless fragment asks for the missing ones and reports the user's choice.
 */
object PermissionUtil {

    fun checkGroup(activity: FragmentActivity, callback: PermissionCallback, permissions: Array<String>) {
        // Only permissions that are not yet granted are kept, so the user is never asked again for
        // one already held.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // An empty permissions array also ends here, so it counts as granted.
        if (missing.isEmpty()) {
            callback.onPermissionGranted()
            return
        }
        val request = PermissionRequestFragment()
        request.callback = callback
        request.permissions = missing.toTypedArray()
        // commitNow runs the transaction at once, so onCreate, and with it the request, happens
        // before checkGroup returns; the fragment has no view and no tag.
        activity.supportFragmentManager.beginTransaction().add(request, null).commitNow()
    }

    class PermissionRequestFragment : Fragment() {
        var callback: PermissionCallback? = null
        var permissions: Array<String> = emptyArray()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // onCreate reads the permissions field, so it must be set before the fragment is
            // added.
            requestPermissions(permissions, 1)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // An interrupted request delivers empty arrays; that case, and any single refusal,
            // counts as denied.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                callback?.onPermissionGranted()
            else
                callback?.onPermissionDenied()
            // The fragment removes itself after reporting; commitAllowingStateLoss lets the
            // removal go through even if the activity has already saved its state.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }
}
