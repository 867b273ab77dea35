// Stand-in for androidx.core's ContextCompat.
package androidx.core.content

import android.content.Context
import android.content.Intent
import android.os.Build

object ContextCompat {
    @JvmStatic fun startForegroundService(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
    }
}
