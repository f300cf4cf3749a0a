/*
 * Stand-in for React Native's bridge types (com.facebook.react.bridge): the members the app calls.
 * The real WritableNativeMap and Arguments load libreactnativejni.so, which can't run here; this
 * map keeps its values in a HashMap. See ReactActivity for the host part.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface NativeModule {
  fun getName(): String
}

interface JavaScriptModule

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface Promise {
  fun resolve(value: Any?)
  fun reject(throwable: Throwable)
}

interface WritableMap {
  fun putString(key: String, value: String?)
}

class WritableNativeMap : HashMap<String, Any?>(), WritableMap {
  override fun putString(key: String, value: String?) {
    put(key, value)
  }
}

object Arguments {
  @JvmStatic
  fun createMap(): WritableMap = WritableNativeMap()
}

open class ReactContext(base: Context) : ContextWrapper(base) {
  internal val jsModules = HashMap<Class<*>, JavaScriptModule>()

  open fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(jsModules[jsInterface])
}

class ReactApplicationContext(base: Context) : ReactContext(base)

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule
