package com.tortavik.lens.example

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazonaws.logging.LogFactory
import com.tortavik.lens.R
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.views.CaptureActivity
import com.tortavik.lens.camera.views.SubmitActivity
import com.tortavik.lens.helpers.DocumentType
import com.tortavik.lens.helpers.PackageUploadEvent
import com.tortavik.lens.helpers.TortavikLensCredentials
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.TortavikLensSettings
import com.tortavik.lens.service.UploadDocumentsService
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.api.TortavikApiStandIn
import standin.aws.AwsStandIn
import standin.camera.StandInCamera

/**
 * A host app of the SDK, with Robolectric as its device and the stand-ins of stubs/standin as the
 * camera and the servers. It configures the SDK, opens the capture screen, takes the photo, submits
 * it and prints what the host receives until the upload ends. Run it with
 *     mvn -q test -Dtest=LensExample -Dsurefire.failIfNoSpecifiedTests=false [-Dlens.image=photo.jpg] [-Dlens.type=check]
 * Robolectric starts no activity or service by itself, so the example plays the system's part too.
 */
@RunWith(RobolectricTestRunner::class)
class LensExample {

    @Test
    fun run() {
        val image = File(System.getProperty("lens.image") ?: "src/example/resources/receipt.jpg")
        val type = System.getProperty("lens.type") ?: "receipt"
        val app = RuntimeEnvironment.getApplication()

        // The stand-ins for the device's camera and for the servers the upload reaches.
        StandInCamera.install(image)
        LogFactory.setLevel(LogFactory.Level.OFF) // the AWS SDK's own log: the device's, not the host's
        val s3 = AwsStandIn(0, File("target/example-s3").apply { deleteRecursively() }, POOL_ID)
        s3.install(File("target/example-s3-regions.xml"), REGION)
        s3.routeAccelerateHere()
        val api = TortavikApiStandIn(0, "example-client", "example", "example-key", null)
        println("camera sees ${image.path}; document type $type; API stand-in at ${api.url()}; S3 stand-in at ${s3.url()}")

        // The host's part: configure the SDK, listen to it, open its capture screen.
        val credentials = TortavikLensCredentials().apply {
            username = "example"; apiKey = "example-key"; clientId = "example-client"; url = api.url()
        }
        val settings = TortavikLensSettings().apply {
            defaultSelectedDocumentType = DocumentType.values().first { it.value == type }
        }
        TortavikLens.configure(app, credentials, settings) { println("lens update: $it") }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                @Suppress("DEPRECATION")
                val event = intent.getSerializableExtra(UploadDocumentsService.EVENT) as? PackageUploadEvent
                if (event != null) {
                    println("upload event: ${event.eventType} ${event.uploadId} progress=${event.progress} " +
                        "receipt=${event.receiptId} ${event.error ?: event.exception ?: ""}")
                } else {
                    @Suppress("DEPRECATION")
                    println("broadcast ${intent.action}: " + intent.extras!!.keySet().sorted().joinToString { "$it=${intent.extras!!.get(it)}" })
                }
            }
        }
        LocalBroadcastManager.getInstance(app).apply {
            registerReceiver(receiver, IntentFilter(TortavikLensHelper.getActionBroadCast()))
            registerReceiver(receiver, IntentFilter(UploadDocumentsService.ACTION_BROADCAST_SERVICE))
            registerReceiver(receiver, IntentFilter("Tortavik_LensNotification_Closed"))
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS)
        val capture = Robolectric.buildActivity(CaptureActivity::class.java).setup()

        // The user waits for the camera, then presses the shutter.
        val cameraProvider = ProcessCameraProvider.getInstance(app)
        idleUntil { cameraProvider.isDone && cameraProvider.get().availableCameraInfos.firstOrNull()?.cameraState?.value?.type == CameraState.Type.OPEN }
        capture.get().findViewById<View>(R.id.btn_capture).performClick()
        if (type == DocumentType.LONG_RECEIPT.value) {
            // On a long receipt the shutter starts a stitch of the preview frames; once the first is
            // in, the user presses it again to end the stitch.
            idleUntil { capture.get().findViewById<ImageView>(R.id.stitching_preview).drawable }
            capture.get().findViewById<View>(R.id.btn_capture).performClick()
        }
        val submitRequest = idleUntil { shadowOf(capture.get()).nextStartedActivityForResult }

        // The system opens the submit screen the SDK asked for; the user presses submit.
        val submit = Robolectric.buildActivity(SubmitActivity::class.java, submitRequest.intent).setup()
        idleUntil { submit.get().findViewById<View>(R.id.submit_button).width > 0 }
        tap(submit.get().findViewById(R.id.submit_button))
        val uploadIntent = idleUntil { shadowOf(app).nextStartedService }
        shadowOf(capture.get()).receiveResult(submitRequest.intent, shadowOf(submit.get()).resultCode, null)
        listOf(submit, capture).filter { it.get().isFinishing }.forEach { it.pause().stop().destroy() }

        // The system starts the upload service the SDK asked for.
        val service = Robolectric.buildService(UploadDocumentsService::class.java, uploadIntent).create().startCommand(0, 1)
        idleUntil(timeoutSeconds = 120) { shadowOf(service.get()).isStoppedBySelf }
        println("upload ended")
        api.packages().forEach { (id, p) -> println("API stand-in: package $id ${p.getString("status")}, document id ${p.getInt("id")}") }
        s3.objects().forEach { println("S3 stand-in holds $it: ${File(s3.storageDir(), it).path} (${File(s3.storageDir(), it).length()} bytes)") }

        cameraProvider.get().shutdownAsync().get(10, TimeUnit.SECONDS)
        api.stop()
        s3.stop()
    }

    private companion object {
        // The built-in upload region of TortavikLensRegion, where a client uploads.
        const val REGION = "us-west-2"
        const val POOL_ID = "$REGION:YOUR_IDENTITY_POOL_ID"
    }

    /** Runs the main looper until [value] is not null (or true), while other threads work. */
    private fun <T : Any> idleUntil(timeoutSeconds: Long = 30, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutSeconds * 1000
        while (true) {
            value()?.takeIf { it != false }?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /** A finger's tap on the middle of [view] (the submit button is drawn by Compose). */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, view.width / 2f, view.height / 2f, 0))
    }
}
