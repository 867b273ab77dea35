// Stand-in for androidx.activity's ActivityResultContracts.StartActivityForResult: the result is the result code.
package contracts

import android.content.Intent

class ResultContract(kind: Int) {
    fun createIntent(input: Any?) = input as Intent

    fun parseResult(resultCode: Int): Any? = resultCode
}
