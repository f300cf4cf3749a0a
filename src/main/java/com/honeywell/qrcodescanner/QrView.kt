/*
 * A TextureView that shows the back camera preview and scans its frames for barcodes, then sends
 * the first decoded value to JavaScript as an onCodeDetected event. The first attach to a window
 * starts CameraX. The preview listener re-adds the view to its parent and applies a rotation
 * transform. The image analyzer runs on its own handler thread and passes each frame to the
 * Firebase barcode detector. The isScanComplete flag lets only the first result through: it
 * triggers a vibration and the event, unbinds all camera use cases and quits the thread, and later
 * results are ignored.
 */
package com.honeywell.qrcodescanner

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraX
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageAnalysisConfig
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata

private const val TAG: String = "QrView"

class QrView(private val reactContext: ThemedReactContext) : TextureView(reactContext) {
    /**
     * Set on first attach so later attaches, including the one caused by the remove and re-add in
     * the preview listener, do not start the camera again.
     */
    private var isCameraStarted = false
    /**
     * Never reset in this class, so one view instance reports at most one code.
     */
    private var isScanComplete = false
    /**
     * Kept as a field so the detector's success listener can quit it once a code has been
     * reported.
     */
    private var analyzerThread: HandlerThread? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isCameraStarted) {
            isCameraStarted = true
            startCamera()
        }

    }

    // This will take care setting up camera view in our TextureView
    private fun startCamera() {
        Log.i(TAG, "Starting Camera")
        // CameraX bindings are process-wide, so use cases left by an earlier view are cleared
        // before new ones are bound.
        CameraX.unbindAll()

        val previewConfig = PreviewConfig.Builder().apply {
            setLensFacing(CameraX.LensFacing.BACK)
            // Requests the view's current pixel size as the preview resolution.
            setTargetResolution(Size(width, height))
        }.build()

        val preview = Preview(previewConfig)
        preview.setOnPreviewOutputUpdateListener {
            // A new output can arrive after the view has left the hierarchy; in that case the
            // surface is not applied.
            if (parent != null) {
                val viewParent = parent as ViewGroup
                // Re-adding at index 0 makes the view attach again; the isCameraStarted flag keeps
                // that attach from restarting the camera.
                viewParent.removeView(this)
                viewParent.addView(this, 0)

                surfaceTexture = it.surfaceTexture
                updateTransform()
            }
        }

        val analyzerConfig = ImageAnalysisConfig.Builder().apply {
            // A new analyzer thread is started on every camera start; it is quit once the scan
            // completes.
            analyzerThread = HandlerThread("QrCodeImageAnalyzer").apply { start() }
            // Analyzer callbacks, and so the scanQrCode calls they make, are delivered on this
            // thread's looper.
            setCallbackHandler(Handler(analyzerThread!!.looper))
            // Frames that arrive while one is still being analyzed are dropped in favor of the
            // newest one.
            setImageReaderMode(ImageAnalysis.ImageReaderMode.ACQUIRE_LATEST_IMAGE)
        }.build()

        val analyzerUseCase = ImageAnalysis(analyzerConfig).apply {
            setAnalyzer(QrCodeImageAnalyzer())
        }

        // The use cases are bound only when an AppCompatActivity is found; otherwise nothing is
        // bound and no frames arrive.
        getActivity()?.let {
            CameraX.bindToLifecycle(it, preview, analyzerUseCase)
        }
    }

    // Finds the hosting activity to bind the camera to its lifecycle
    private fun getActivity(): AppCompatActivity? {
        // Unwraps the ContextWrapper chain, such as a themed React context, until it reaches an
        // AppCompatActivity or a context that is not a wrapper.
        var context = context
        while (true) {
            when (context) {
                is AppCompatActivity -> return context
                is ContextWrapper -> context = context.baseContext
                else -> return null
            }
        }
    }

    // To handle orientation change
    private fun updateTransform() {
        val matrix = Matrix()
        val centerX = width / 2f
        val centerY = height / 2f
        // Any other rotation value returns early and leaves the current transform unchanged.
        val rotationDegrees = when(display.rotation ) {
            Surface.ROTATION_0 -> {
                0
            }
            Surface.ROTATION_90 -> {
                90
            }
            Surface.ROTATION_180 -> {
                180
            }
            Surface.ROTATION_270 -> {
                270
            }
            else -> return
        }
        // Rotating by the negative display angle about the center counters the rotation; at
        // ROTATION_90 the image turns -90 degrees around (width/2, height/2).
        matrix.postRotate(-rotationDegrees.toFloat(), centerX, centerY)
        setTransform(matrix)
    }

    // This is where actual detection is performed
    private fun scanQrCode(image: FirebaseVisionImage) {
        // Create Firebase Vision Barcode Detector instance
        val detector = FirebaseVision.getInstance().visionBarcodeDetector
        // Detection is asynchronous, so results from several frames can still arrive after the
        // first hit; the flag below drops them.
        detector.detectInImage(image)
                .addOnSuccessListener { barcodes ->
                    // If barcode found
                    for (barcode in barcodes) {
                        // Guards across callbacks and within one frame's list, so only the very
                        // first barcode is reported.
                        if (!isScanComplete) {
                            isScanComplete = true
                            // Raw value of the found barcode
                            val value = barcode.rawValue

                            // Prepare map for and send it to JS component
                            val event: WritableMap = Arguments.createMap()
                            event.putString("qrcode", value)
                            //Vibration after Scan is complete.
                            val vibrator = reactContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                            // A single 200 ms pulse at the device's default amplitude.
                            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))

                            // Use RCTEventEmitter to pass this event to JS
                            reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(
                                    id,
                                    "onCodeDetected",
                                    event)


                            //stop Camera once the Qr code is scanned.
                            CameraX.unbindAll()
                            // quitSafely lets callbacks already queued on the analyzer thread
                            // finish before its looper stops.
                            analyzerThread?.quitSafely()
                        }
                    }
                }
                .addOnFailureListener {
                }
    }

    // MLKit Analyser for continuos image analysis
    inner class QrCodeImageAnalyzer : ImageAnalysis.Analyzer {

        /**
         * Converts the CameraX degree value to the matching Firebase rotation constant; any other
         * angle throws.
         */
        private fun degreesToFirebaseRotation(degrees: Int): Int = when(degrees) {
            0 -> FirebaseVisionImageMetadata.ROTATION_0
            90 -> FirebaseVisionImageMetadata.ROTATION_90
            180 -> FirebaseVisionImageMetadata.ROTATION_180
            270 -> FirebaseVisionImageMetadata.ROTATION_270
            else -> throw Exception("Rotation must be 0, 90, 180, or 270.")
        }

        /**
         * Called for each frame on the analyzer thread. The rotation is converted even before the
         * image is checked, and frames without an image are skipped.
         */
        override fun analyze(imageProxy: ImageProxy?, degrees: Int) {
            try {
                val mediaImage = imageProxy?.image
                val imageRotation = degreesToFirebaseRotation(degrees)
                if (mediaImage != null) {
                    val image = FirebaseVisionImage.fromMediaImage(mediaImage, imageRotation)
                    scanQrCode(image)
                }
            } catch (e: RuntimeException) {
            }
        }
    }
}
