/*
 * Registers the root-check module with React Native: one HonJailBreakManagerModule per React
 * context handed in, and no view managers.
 */
package com.honeywell.honjailbreakmanager

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class HonJailBreakManagerPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext) : List<NativeModule> {
        return listOf(HonJailBreakManagerModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    /**
     * Not an override here; it only returns a new empty list of JavaScript modules.
     */
    fun createJSModules(): MutableList<Class<out JavaScriptModule>> {
        return arrayListOf()
    }
}
