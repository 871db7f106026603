/*
 * Receives the outcome of a permission group check: granted or denied.
 */
package permission

interface PermissionCallback {
    fun onPermissionGranted()
    fun onPermissionDenied()
}
