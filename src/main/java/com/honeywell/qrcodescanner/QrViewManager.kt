/*
 * Registers QrView with React Native under the name QrView and builds one per component instance.
 * It also exports onCodeDetected as a direct event, so the receiveEvent calls in QrView reach the
 * component's onCodeDetected prop.
 */
package com.honeywell.qrcodescanner

import android.view.TextureView

import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class QrViewManager: SimpleViewManager<TextureView>() {

    // Needs to match requireNativeComponent('QrView')
    override fun getName(): String {
        return "QrView"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): TextureView {
        return QrView(reactContext)
    }

    // Mandatory to export qrcode info to our RCTEventEmitter
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {

        // The outer key must equal the event name passed to receiveEvent, and registrationName is
        // the prop that receives it.
        return MapBuilder.of(
                "onCodeDetected",
                MapBuilder.of("registrationName", "onCodeDetected"))
    }
}
