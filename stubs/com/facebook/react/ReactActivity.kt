/*
 * Stand-in for React Native's host (react-android can't run here: its bridge loads
 * libreactnativejni.so, which needs Android's own libc, and there is no JS bundle). It has the
 * members the app calls, and plays the host's part: ReactActivity builds the modules and view
 * managers of the application's packages, calls a module's @ReactMethod by name as the bridge
 * does for a JS call, mounts a view by its manager's name with its React tag as the view id, and
 * hands an RCTEventEmitter event to the JS handler named by the manager's exported
 * registrationName.
 */
package com.facebook.react

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.RCTEventEmitter

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
  fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>>
}

abstract class ReactNativeHost(val application: Application) {
  abstract fun getPackages(): List<ReactPackage>
}

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}

/** A JS event handler, as a component's prop such as onCodeDetected. */
typealias JsHandler = (WritableMap?) -> Unit

abstract class ReactActivity : AppCompatActivity() {
  val nativeModules = LinkedHashMap<String, NativeModule>()
  val viewManagers = LinkedHashMap<String, ViewManager<*, *>>()
  private val mounted = HashMap<Int, Pair<ViewManager<*, *>, Map<String, JsHandler>>>()
  private lateinit var reactContext: ReactApplicationContext
  private lateinit var rootView: FrameLayout

  open fun getMainComponentName(): String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    reactContext = ReactApplicationContext(applicationContext)
    reactContext.jsModules[RCTEventEmitter::class.java] = object : RCTEventEmitter {
      override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
        val (manager, handlers) = mounted[targetTag] ?: return
        val exported = manager.getExportedCustomDirectEventTypeConstants()?.get(eventName) as? Map<*, *>
        handlers[exported?.get("registrationName")]?.invoke(event)
      }
    }
    for (reactPackage in (application as ReactApplication).reactNativeHost.getPackages()) {
      reactPackage.createNativeModules(reactContext).forEach { nativeModules[it.getName()] = it }
      reactPackage.createViewManagers(reactContext).forEach { viewManagers[it.getName()] = it }
    }
    rootView = FrameLayout(this)
    setContentView(rootView)
  }

  /** Calls the module's @ReactMethod of that name with the arguments JS passed, a Promise last. */
  fun callNativeMethod(moduleName: String, methodName: String, vararg args: Any?) {
    val module = nativeModules.getValue(moduleName)
    module.javaClass.methods
      .single { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
      .invoke(module, *args)
  }

  /** Mounts the manager's view in the root view, with the tag as its id and JS handlers by prop. */
  fun mountView(managerName: String, tag: Int, handlers: Map<String, JsHandler>): View {
    val manager = viewManagers.getValue(managerName)
    val view = manager.createViewInstance(ThemedReactContext(reactContext, this))
    view.id = tag
    mounted[tag] = manager to handlers
    rootView.addView(view)
    return view
  }
}
