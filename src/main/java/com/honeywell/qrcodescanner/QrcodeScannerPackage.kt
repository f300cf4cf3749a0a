package com.honeywell.qrcodescanner

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * Adds only the QrView view manager. It registers no native modules.
 */
class QrcodeScannerPackage : ReactPackage {
    //Mandatory function to initialize the java module.
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf()
    }

   //Mandatory function to get any UI component in java module.
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<out View, out ReactShadowNode<*>>> {
        return mutableListOf(
                QrViewManager()
        )
    }
}
