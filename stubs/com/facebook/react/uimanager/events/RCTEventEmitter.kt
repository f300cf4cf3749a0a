/*
 * Stand-in for React Native's RCTEventEmitter: ReactActivity implements it and hands each event
 * to the JS handler that the view's manager exports for it.
 */
package com.facebook.react.uimanager.events

import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.WritableMap

interface RCTEventEmitter : JavaScriptModule {
  fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?)
}
