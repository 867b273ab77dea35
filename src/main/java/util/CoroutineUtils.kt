/*
 * Default bodies for elements and contexts. An element answers get and minusKey only for its own
 * key, and plus folds the other context into the first. requestPermissions only forwards to the
 * activity.
 */
package util

import android.app.Activity
import coroutines.ContextFolder
import coroutines.CoroutineContext
import coroutines.CoroutineContextElement
import coroutines.CoroutineContextKey
import coroutines.EmptyCoroutineContext

object CoroutineUtils {
    @JvmStatic fun get(element: CoroutineContextElement, key: CoroutineContextKey): CoroutineContextElement? =
        if (element.key == key) element else null

    @JvmStatic fun minusKey(element: CoroutineContextElement, key: CoroutineContextKey): CoroutineContext =
        if (element.key == key) EmptyCoroutineContext.INSTANCE else element

    /**
     * Adding the empty context returns the first context unchanged, with no fold.
     */
    @JvmStatic fun plus(context: CoroutineContext, other: CoroutineContext): CoroutineContext =
        if (other === EmptyCoroutineContext.INSTANCE) context else other.fold(context, ContextFolder(1)) as CoroutineContext

    @JvmStatic fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        activity.requestPermissions(permissions, requestCode)
}
