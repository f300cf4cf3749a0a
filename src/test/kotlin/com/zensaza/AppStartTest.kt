/*
 * Starts the app through its launcher and checks what the host registered: the main component
 * name, and each package's native modules and view managers under the names they report.
 */
package com.zensaza

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun launcherStartsMainActivityWithEveryPackage() {
    val main = startApp()
    println("running: ${main.javaClass.name}; main component: ${main.getMainComponentName()}; " +
      "modules: ${main.nativeModules.keys}; view managers: ${main.viewManagers.keys}")
    assertEquals("zensaza", main.getMainComponentName())
    assertEquals(setOf("HonJailBreakManager", "SecureChain"), main.nativeModules.keys)
    assertEquals(setOf("QrView"), main.viewManagers.keys)
  }
}
