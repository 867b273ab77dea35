/*
 * A granted result runs the start checks again from the notification step; a refusal, or any value
 * other than RESULT_OK, raises the alert.
 */
package embedding

import android.app.Activity
import com.vellenor.MainActivity
import model.ServiceCommand

// The VPN consent screen's answer: consent starts again, anything else raises an alert.
class PermissionResultCallback(private val activity: MainActivity) : (Any?) -> Unit {
    override fun invoke(resultCode: Any?) {
        if (resultCode == Activity.RESULT_OK) {
            activity.requestNotificationPermission()
        } else {
            activity.reportError(ServiceCommand.RequestVPNPermission, null)
        }
    }
}
