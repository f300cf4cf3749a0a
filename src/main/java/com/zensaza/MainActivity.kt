package com.zensaza

import com.facebook.react.ReactActivity

/**
 * Hosts the React Native app; SplashActivity starts it.
 */
class MainActivity : ReactActivity() {
  /**
   * Name of the main component registered from JavaScript, which the host renders.
   */
  override fun getMainComponentName(): String = "zensaza"
}
