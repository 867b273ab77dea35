// Stand-in for Flutter's FlutterActivity with androidx's ComponentActivity parts the code reads:
// it makes its own engine and hands it to configureFlutterEngine.
package embedding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import engine.EngineHandle
import registry.ResultRegistry
import java.util.concurrent.atomic.AtomicInteger

abstract class FlutterHostActivity : Activity() {
    @JvmField val resultRegistry = ResultRegistry(this)
    @JvmField val nextRequestCode = AtomicInteger()
    @JvmField val lifecycleRegistry = LifecycleRegistry()
    @JvmField val engineProvidedByHost = false
    @JvmField val delegate: ActivityDelegate? = ActivityDelegate(this)
    @JvmField var engine: EngineHandle? = null

    open fun configureFlutterEngine(engine: EngineHandle) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.moveTo(Lifecycle.State.CREATED)
        engine = EngineHandle().also { configureFlutterEngine(it) }
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.moveTo(Lifecycle.State.STARTED)
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.moveTo(Lifecycle.State.CREATED)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleRegistry.moveTo(Lifecycle.State.DESTROYED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!resultRegistry.dispatchResult(requestCode, resultCode)) super.onActivityResult(requestCode, resultCode, data)
    }
}

class ActivityDelegate(@JvmField val host: FlutterHostActivity)
