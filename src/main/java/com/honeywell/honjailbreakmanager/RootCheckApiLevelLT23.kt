package com.honeywell.honjailbreakmanager

import java.io.File

/**
 * Root check below API 23: an su binary in the system folders or a superuser app file.
 */
class RootCheckApiLevelLT23 {
  private val paths = arrayOf(
    "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
    "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"
  )

  fun checkRooted(): Boolean = paths.any { File(it).exists() }
}
