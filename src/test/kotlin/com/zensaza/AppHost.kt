package com.zensaza

import androidkeystore.AndroidKeyStoreProvider
import com.facebook.react.bridge.Promise
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Security

/**
 * Starts the app from the manifest's launcher, as the device does: its keystore provider goes in
 * first, as the platform installs it, then the launcher activity runs and hands on to the next.
 */
fun startApp(): MainActivity {
  if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
  val app = RuntimeEnvironment.getApplication()
  val launcher = Class.forName(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
  val splash = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity::class.java)).setup().get()
  assertTrue(splash.isFinishing)
  val next = shadowOf(splash).nextStartedActivity
  return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
}

/** Calls a native module's method by name as JS does, and gives what its Promise resolved. */
fun MainActivity.callFromJs(module: String, method: String, vararg args: Any?): Any? {
  var result: Any? = null
  val promise = object : Promise {
    override fun resolve(value: Any?) { result = value }
    override fun reject(throwable: Throwable) = throw throwable
  }
  callNativeMethod(module, method, *args, promise)
  return result
}
