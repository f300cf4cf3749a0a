package com.honeywell.honjailbreakmanager

import java.io.File

/**
 * Root check from API 23 on: an su binary in the system folders or in the systemless roots'
 * own folders (/su, /sbin), or a superuser app file.
 */
class RootCheckApiLevelGT23 {
  private val paths = arrayOf(
    "/su/bin/su", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
    "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
    "/system/app/Superuser.apk", "/system/app/SuperSU.apk"
  )

  fun checkRooted(): Boolean = paths.any { File(it).exists() }
}
