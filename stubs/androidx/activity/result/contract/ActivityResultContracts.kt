// Stand-in for androidx.activity's ActivityResultContracts.StartActivityForResult: the result is the result code.
package androidx.activity.result.contract

import android.content.Intent

class ActivityResultContracts {
    class StartActivityForResult {
        fun createIntent(input: Any?) = input as Intent

        fun parseResult(resultCode: Int): Any? = resultCode
    }
}
