/*
 * Exposes one React Native method that resolves a promise with whether the device shows signs of
 * root. isDeviceRooted combines four boolean checks with OR: the build tags, installed package
 * names matched against a fixed list, running process names, and a file check handed to one of two
 * checker classes chosen by API level. Each helper reads the platform through the stored React
 * context. When the promise argument is null, nothing is resolved.
 */
package com.honeywell.honjailbreakmanager

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class HonJailBreakManagerModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "HonJailBreakManager"

  @ReactMethod
  fun isDeviceRooted(callback: Promise?) {
    // The file check always runs first, before any short-circuiting below; API 23 (M) and later
    // use one checker and earlier releases use the other.
    val hasRootFiles = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      RootCheckApiLevelGT23().checkRooted()
    } else {
      RootCheckApiLevelLT23().checkRooted()
    }

    if (callback != null) {
      // The || chain runs left to right and stops at the first true, so with test-keys build tags
      // no package or process lookup happens.
      callback.resolve(hasTestBuildTags() || hasDangerousAppsInstalled() || checkIfDaemonRunning() || hasRootFiles)
    }
  }

  fun checkIfDaemonRunning(): Boolean {
    val manager = reactContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Matches substrings, so any running process whose name merely includes daemonsu counts.
    for (service in manager.runningAppProcesses) {
      if (service.processName.contains("daemonsu")) {
        return true
      }
    }
    return false
  }

  fun hasTestBuildTags(): Boolean {
    val buildTags = Build.TAGS
    // Any tag string other than exactly release-keys counts as a root sign, for example test-keys
    // or a comma-joined list of tags.
    return buildTags != "release-keys"
  }

  private fun hasDangerousAppsInstalled(): Boolean {
    val dangerousApps: Array<String> = arrayOf(
      "superuser",
      "chainfire.supersu",
      "eu.chainfire.supersu",
      "com.noshufou.android.su",
      "com.koushikdutta.superuser",
      "com.zachspong.temprootremovejb",
      "com.ramdroid.appquarantine"
    )

    val packageManager = reactContext.packageManager
    val packs = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

    // Every installed package is compared with every entry by substring, so eu.chainfire.supersu
    // already matches the shorter chainfire.supersu entry; the first hit returns true.
    for (packageInfo in packs) {
      for (appName in dangerousApps) {
        try {
          if (packageInfo.packageName.contains(appName)) {
            return true
          }
        } catch (e: PackageManager.NameNotFoundException) {
          e.printStackTrace()
        }
      }
    }

    return false
  }
}
