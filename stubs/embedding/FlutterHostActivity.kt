// Stand-in for Flutter's FlutterActivity with androidx's ComponentActivity parts the code reads:
// it makes its own engine and hands it to configureFlutterEngine.
package embedding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.m_2
import androidx.lifecycle.w_2
import engine.EngineHandle
import registry.ResultRegistry
import java.util.concurrent.atomic.AtomicInteger

abstract class FlutterHostActivity : Activity() {
    @JvmField val resultRegistry = ResultRegistry(this)
    @JvmField val nextRequestCode = AtomicInteger()
    @JvmField val lifecycleRegistry = w_2()
    @JvmField val engineProvidedByHost = false
    @JvmField val delegate: ActivityDelegate? = ActivityDelegate(this)
    @JvmField var engine: EngineHandle? = null

    open fun configureFlutterEngine(engine: EngineHandle) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.moveTo(m_2.CREATED)
        engine = EngineHandle().also { configureFlutterEngine(it) }
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.moveTo(m_2.STARTED)
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.moveTo(m_2.CREATED)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleRegistry.moveTo(m_2.DESTROYED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!resultRegistry.dispatchResult(requestCode, resultCode)) super.onActivityResult(requestCode, resultCode, data)
    }
}

class ActivityDelegate(@JvmField val host: FlutterHostActivity)
