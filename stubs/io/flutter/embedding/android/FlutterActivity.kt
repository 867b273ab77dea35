// Stand-in for Flutter's FlutterActivity with androidx's ComponentActivity parts the code reads:
// it makes its own engine and hands it to configureFlutterEngine.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import io.flutter.embedding.engine.FlutterEngine
import java.util.concurrent.atomic.AtomicInteger

abstract class FlutterActivity : Activity() {
    @JvmField val resultRegistry = ActivityResultRegistry(this)
    @JvmField val nextRequestCode = AtomicInteger()
    @JvmField val lifecycleRegistry = LifecycleRegistry()
    @JvmField val engineProvidedByHost = false
    @JvmField val delegate: FlutterActivityAndFragmentDelegate? = FlutterActivityAndFragmentDelegate(this)
    @JvmField var engine: FlutterEngine? = null

    /**
     * Unlike Flutter, whose default registers the generated plugins, this default does nothing.
     */
    open fun configureFlutterEngine(engine: FlutterEngine) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.moveTo(Lifecycle.State.CREATED)
        engine = FlutterEngine().also { configureFlutterEngine(it) }
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.moveTo(Lifecycle.State.STARTED)
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.moveTo(Lifecycle.State.CREATED)
    }

    /**
     * Unlike Flutter, the engine is not destroyed when the activity is.
     */
    override fun onDestroy() {
        super.onDestroy()
        lifecycleRegistry.moveTo(Lifecycle.State.DESTROYED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!resultRegistry.dispatchResult(requestCode, resultCode)) super.onActivityResult(requestCode, resultCode, data)
    }
}

class FlutterActivityAndFragmentDelegate(@JvmField val host: FlutterActivity)
