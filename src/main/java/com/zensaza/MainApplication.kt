/*
 * Supplies the React Native host the activity reads its packages from; the jailbreak check, QR
 * scanner and secure storage packages each add their modules and view managers in the order
 * listed.
 */
package com.zensaza

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.honeywell.honjailbreakmanager.HonJailBreakManagerPackage
import com.honeywell.qrcodescanner.QrcodeScannerPackage
import com.honeywell.securechain.SecureChainPackage

/**
 * Holds the React Native host with the app's own native packages.
 */
class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> =
      listOf(HonJailBreakManagerPackage(), QrcodeScannerPackage(), SecureChainPackage())
  }
}
