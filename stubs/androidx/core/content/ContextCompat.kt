// Stand-in for androidx.core's ContextCompat.
package androidx.core.content

import android.content.Context
import android.content.Intent
import android.os.Build

object ContextCompat {
    @JvmStatic fun startForegroundService(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent) else context.startService(intent)
    }
}
