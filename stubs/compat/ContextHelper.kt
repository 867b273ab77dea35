// Stand-in for androidx.core's ContextCompat, under the name the code uses.
package compat

import android.content.Context
import android.content.Intent
import android.os.Build

object ContextHelper {
    @JvmStatic fun startForegroundService(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent) else context.startService(intent)
    }
}
