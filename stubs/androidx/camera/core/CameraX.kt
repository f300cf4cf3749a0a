/*
 * Stand-in for the camera: CameraX's 1.0 alpha API (androidx.camera.core), the members QrView
 * calls. The registry serves camera-core only from 1.5 on, which dropped this API, and the camera
 * is a device. Binding to a lifecycle owner hands the preview listener an output with a
 * SurfaceTexture and feeds the analyzer, on its callback handler, the frames that the system
 * property camera.frames names: image files, separated by the path separator, read with
 * javax.imageio, each as an android.media.Image with a Y plane. unbindAll stops the frames.
 */
package androidx.camera.core

import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

abstract class UseCase {
  internal abstract fun onBind()
}

object CameraX {
  enum class LensFacing { FRONT, BACK }

  private val bound = CopyOnWriteArrayList<UseCase>()
  private val owners = HashMap<LifecycleOwner, LifecycleEventObserver>()

  internal fun isBound(useCase: UseCase) = useCase in bound

  /** Binds the use cases until unbindAll or until the owner is destroyed. */
  fun bindToLifecycle(lifecycleOwner: LifecycleOwner, vararg useCases: UseCase) {
    val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) unbindAll() }
    owners[lifecycleOwner] = observer
    lifecycleOwner.lifecycle.addObserver(observer)
    bound.addAll(useCases)
    useCases.forEach { it.onBind() }
  }

  fun unbindAll() {
    bound.clear()
    owners.forEach { (owner, observer) -> owner.lifecycle.removeObserver(observer) }
    owners.clear()
  }
}

class PreviewConfig {
  class Builder {
    fun setLensFacing(lensFacing: CameraX.LensFacing) = this
    fun setTargetResolution(resolution: Size) = this
    fun build() = PreviewConfig()
  }
}

class Preview(config: PreviewConfig) : UseCase() {
  class PreviewOutput(val surfaceTexture: SurfaceTexture)

  fun interface OnPreviewOutputUpdateListener {
    fun onUpdated(output: PreviewOutput)
  }

  private var listener: OnPreviewOutputUpdateListener? = null

  fun setOnPreviewOutputUpdateListener(listener: OnPreviewOutputUpdateListener) {
    this.listener = listener
  }

  override fun onBind() {
    Handler(Looper.getMainLooper()).post { listener?.onUpdated(PreviewOutput(SurfaceTexture(0))) }
  }
}

class ImageAnalysisConfig(val callbackHandler: Handler) {
  class Builder {
    private lateinit var callbackHandler: Handler
    fun setCallbackHandler(handler: Handler) = apply { callbackHandler = handler }
    fun setImageReaderMode(mode: ImageAnalysis.ImageReaderMode) = this
    fun build() = ImageAnalysisConfig(callbackHandler)
  }
}

class ImageAnalysis(private val config: ImageAnalysisConfig) : UseCase() {
  enum class ImageReaderMode { ACQUIRE_LATEST_IMAGE, ACQUIRE_NEXT_IMAGE }

  interface Analyzer {
    fun analyze(image: ImageProxy?, rotationDegrees: Int)
  }

  private var analyzer: Analyzer? = null

  fun setAnalyzer(analyzer: Analyzer) {
    this.analyzer = analyzer
  }

  override fun onBind() {
    val frames = System.getProperty("camera.frames").orEmpty().split(File.pathSeparator).filter { it.isNotEmpty() }
    config.callbackHandler.post {
      for (frame in frames) {
        if (!CameraX.isBound(this)) break
        analyzer?.analyze(ImageProxy(FrameImage(ImageIO.read(File(frame)))), 0)
      }
    }
  }
}

class ImageProxy(val image: Image?)

/** A camera frame: its luminance as the Y plane, one byte a pixel. */
private class FrameImage(picture: BufferedImage) : Image() {
  private val w = picture.width
  private val h = picture.height
  private val y = ByteBuffer.wrap(ByteArray(w * h) { i ->
    val rgb = picture.getRGB(i % w, i / w)
    (((rgb shr 16 and 0xFF) * 299 + (rgb shr 8 and 0xFF) * 587 + (rgb and 0xFF) * 114) / 1000).toByte()
  })

  override fun getFormat() = ImageFormat.YUV_420_888
  override fun getWidth() = w
  override fun getHeight() = h
  override fun getTimestamp() = 0L
  override fun getTransform() = 0
  override fun getScalingMode() = 0
  override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
    override fun getRowStride() = w
    override fun getPixelStride() = 1
    override fun getBuffer(): ByteBuffer = y
  })
  override fun close() {}
}
