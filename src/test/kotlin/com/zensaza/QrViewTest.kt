/*
 * Runs the QR view end to end. PNG frames go to a temporary folder and are named in camera.frames,
 * the view is mounted, and the main looper is pumped until a code reaches JS. The test then checks
 * three things: only the first decoded code arrived, the device vibrated, and the camera's
 * lifecycle observer was removed.
 */
package com.zensaza

import android.os.Looper
import android.os.Vibrator
import androidx.lifecycle.LifecycleRegistry
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class QrViewTest {
  @get:Rule
  val folder = TemporaryFolder()

  /** A camera frame as a PNG file: white, with a QR code of the text if one is given. */
  private fun frame(name: String, text: String?): String {
    val code = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 160, 160) }
    val picture = BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB)
    // ZXing's BitMatrix marks dark modules true; those pixels turn black and all others white, so
    // a null code gives a blank frame.
    for (x in 0 until 160) for (y in 0 until 160) picture.setRGB(x, y, if (code?.get(x, y) == true) 0 else 0xFFFFFF)
    return folder.newFile("$name.png").also { ImageIO.write(picture, "png", it) }.path
  }

  @Test
  fun firstCodeInACameraFrameReachesJsOnce() {
    val frames = listOf(frame("blank", null), frame("first", "first code"), frame("later", "later code"))
    // Must be set before mounting, because the camera reads this property when the analysis use
    // case binds.
    System.setProperty("camera.frames", frames.joinToString(File.pathSeparator))
    val main = startApp()
    val lifecycle = main.lifecycle as LifecycleRegistry
    val observers = lifecycle.observerCount
    val events = mutableListOf<Any?>()

    main.mountView("QrView", 11, mapOf("onCodeDetected" to { event -> events.add(event) }))
    // Binding the camera adds exactly one lifecycle observer; the count drops back once it is
    // unbound.
    assertEquals("camera bound to the activity", observers + 1, lifecycle.observerCount)
    val deadline = System.currentTimeMillis() + 10_000
    while (events.isEmpty() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
    // After the first event, a further wait and idle give the later frame time to be handled, so a
    // second event would show up in the list.
    Thread.sleep(300)
    shadowOf(Looper.getMainLooper()).idle()

    assertEquals(listOf(mapOf("qrcode" to "first code")), events)
    // 200 ms is the vibration the view requests when it reports a code.
    assertEquals(200L, shadowOf(main.getSystemService(Vibrator::class.java)).milliseconds)
    assertEquals("camera unbound", observers, lifecycle.observerCount)
  }
}
