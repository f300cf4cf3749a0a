/*
 * Stand-in for React Native's view manager types (com.facebook.react.uimanager): the members the
 * app calls. ReactActivity mounts the views; see there.
 */
package com.facebook.react.uimanager

import android.content.Context
import android.view.View
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext

interface ReactShadowNode<T>

abstract class ViewManager<T : View, C : ReactShadowNode<*>> {
  abstract fun getName(): String

  abstract fun createViewInstance(reactContext: ThemedReactContext): T

  open fun getExportedCustomDirectEventTypeConstants(): Map<String, Any>? = null
}

abstract class SimpleViewManager<T : View> : ViewManager<T, ReactShadowNode<*>>()

/** The context a view is made in: the activity, with the JS modules of the app's context. */
class ThemedReactContext(private val reactApplicationContext: ReactApplicationContext, base: Context) : ReactContext(base) {
  override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = reactApplicationContext.getJSModule(jsInterface)
}
