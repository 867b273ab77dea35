/*
 * The notification permission's request code; the tests pass 1010 back literally, so both must
 * agree.
 */
package service

object PermissionRequests {
    const val NOTIFICATION_CODE = 1010
}
