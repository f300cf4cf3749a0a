/*
 * Stand-in for Firebase ML Vision's barcode detector (not served by the registry): decodes with
 * ZXing and answers through the real Task of play-services-tasks.
 */
package com.google.firebase.ml.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.common.HybridBinarizer

class FirebaseVisionBarcode(val rawValue: String?)

class FirebaseVisionBarcodeDetector {
  /** Succeeds with the barcode found in the image, or with none. */
  fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> = try {
    val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(image.luminance)))
    Tasks.forResult(listOf(FirebaseVisionBarcode(result.text)))
  } catch (e: NotFoundException) {
    Tasks.forResult(emptyList())
  }
}
