/*
 * Stand-in for Firebase ML Vision's image types (not served by the registry): an image is the
 * luminance of a camera frame's Y plane, which the ZXing-backed detector reads.
 */
package com.google.firebase.ml.vision.common

import android.media.Image
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource

class FirebaseVisionImage private constructor(internal val luminance: LuminanceSource) {
  companion object {
    /** QR codes are found at any rotation, so the rotation is not applied. */
    @JvmStatic
    fun fromMediaImage(image: Image, rotation: Int): FirebaseVisionImage {
      val plane = image.planes[0]
      val data = ByteArray(plane.buffer.remaining()).also { plane.buffer.duplicate().get(it) }
      return FirebaseVisionImage(
        PlanarYUVLuminanceSource(data, plane.rowStride, image.height, 0, 0, image.width, image.height, false))
    }
  }
}

object FirebaseVisionImageMetadata {
  const val ROTATION_0 = 0
  const val ROTATION_90 = 1
  const val ROTATION_180 = 2
  const val ROTATION_270 = 3
}
