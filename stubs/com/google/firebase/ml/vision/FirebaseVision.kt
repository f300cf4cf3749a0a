/*
 * Stand-in for Firebase ML Vision (not served by the registry): the members QrView calls. The
 * barcode detector decodes for real with ZXing.
 */
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector

class FirebaseVision private constructor() {
  val visionBarcodeDetector: FirebaseVisionBarcodeDetector
    get() = FirebaseVisionBarcodeDetector()

  companion object {
    private val instance = FirebaseVision()

    @JvmStatic
    fun getInstance() = instance
  }
}
