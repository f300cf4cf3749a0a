/*
 * Calls HonJailBreakManager's isDeviceRooted as JS would, and each test adds one root sign: an
 * installed package, a running process name or the build tags. The Before step sets release-keys
 * so the baseline test sees no sign. testKeysBuildIsRooted changes the tags after the app has
 * started, so the tags have to be read on each call, not once at start.
 */
package com.zensaza

import android.app.ActivityManager
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class RootCheckTest {
  private lateinit var main: MainActivity

  @Before
  fun start() {
    ShadowBuild.setTags("release-keys")
    main = startApp()
  }

  private fun isDeviceRooted() = main.callFromJs("HonJailBreakManager", "isDeviceRooted")

  @Test
  fun releaseBuildWithoutSignsIsNotRooted() {
    assertEquals(false, isDeviceRooted())
  }

  @Test
  fun listedRootAppIsRooted() {
    shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "eu.chainfire.supersu" })
    assertEquals(true, isDeviceRooted())
  }

  @Test
  fun daemonsuProcessIsRooted() {
    val processes = listOf(ActivityManager.RunningAppProcessInfo().apply { processName = "daemonsu:mount" })
    shadowOf(main.application.getSystemService(ActivityManager::class.java)).setProcesses(processes)
    assertEquals(true, isDeviceRooted())
  }

  @Test
  fun testKeysBuildIsRooted() {
    ShadowBuild.setTags("test-keys")
    assertEquals(true, isDeviceRooted())
  }
}
