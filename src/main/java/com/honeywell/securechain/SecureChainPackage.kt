package com.honeywell.securechain

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the secure storage module with React Native. It provides no view managers.
 */
class SecureChainPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext) : List<NativeModule> {
        return listOf(SecureChainModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
