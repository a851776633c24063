/*
 * Hosts a camera capture session and its permission flow. onCreate makes the window fullscreen,
 * optionally blocks screenshots, inflates the layout and registers on EventBus. Each onStart
 * checks the permission list. If everything is granted, the session starts once by replacing the
 * content with a new CaptureFragment. Otherwise the permissions are requested, or a denial dialog
 * leads to the app settings. Save callbacks finish with RESULT_OK and start UploadDocumentsService
 * for the first session document. onDestroy broadcasts a close notice with queue figures, logs
 * session end and unregisters from EventBus.
 */
package com.tortavik.lens.camera.views

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tortavik.lens.R
import com.tortavik.lens.camera.capture.CaptureFragment
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.databinding.CaptureActivityBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.AnalyticsEvent
import com.tortavik.lens.helpers.AnalyticsHelper
import com.tortavik.lens.helpers.BroadcastHelper
import com.tortavik.lens.helpers.CloseCaptureActivityEvent
import com.tortavik.lens.helpers.DialogsHelper
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.LogHelper
import com.tortavik.lens.helpers.PackageUploadEvent
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CaptureActivity : AppCompatActivity(), DocumentProcessingListener {
    private lateinit var binding: CaptureActivityBinding
    /**
     * Stops repeated onStart or permission callbacks from starting a second session and replacing
     * the fragment again.
     */
    private var sessionStarted = false
    /**
     * Kept so onPermissionsGranted can dismiss a denial dialog that is still showing once the
     * permissions are granted.
     */
    private var permissionDialog: AlertDialog? = null
    private lateinit var captureFragment : CaptureFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        LogHelper.d("TRACK_CAMERA", "CaptureActivity->onCreate()")
        ExportLogsHelper.appendLog("CaptureActivity->onCreate()")
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // FLAG_SECURE blocks screenshots and screen capture of this window when the settings
        // disallow them.
        if (!TortavikLensHelper.getSettings().enableScreenshots) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState)


        binding = CaptureActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.progressIndicator.setIndicatorColor(ThemeHelper.getPrimaryColorFromTortavikSettings(this))

        // Paired with unregister in onDestroy. It lets CloseCaptureActivityEvent close this
        // activity from elsewhere.
        EventBus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
        LogHelper.d("TRACK_CAMERA", "CaptureActivity->onStart()")
        ExportLogsHelper.appendLog("CaptureActivity->onStart()")
        // Permissions are checked every time the activity starts
        if (hasAllPermissions())
            onPermissionsGranted()
        else
            requestCameraPermission()
    }

    fun showProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        // Fades out only a visible overlay, so calling this while already hidden does nothing.
        if (binding.progress.visibility == View.VISIBLE) {
            AnimationsHelper.startFadeOutAnimation(binding.progress, 150, true)
        }
    }

    companion object {
        /**
         * Built once, when the companion is first initialized, so settings changed later in the
         * same process do not alter the list. For example, on API 33 with location on, the list
         * holds 5 entries: CAMERA, INTERNET, POST_NOTIFICATIONS and both location permissions.
         */
        private val requiredPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = mutableListOf(
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.POST_NOTIFICATIONS
            )
            if (TortavikLensHelper.getSettings().locationServicesIsOn) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            permissions.toTypedArray()
        } else {
            // Below API 33 the storage permissions are always requested, and notification
            // permission is not.
            val permissions = mutableListOf(
                Manifest.permission.CAMERA,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (TortavikLensHelper.getSettings().locationServicesIsOn) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            // Gallery, browse or backup to gallery adds the storage permissions again.
            if (TortavikLensHelper.getSettings().galleryIsOn || TortavikLensHelper.getSettings().browseIsOn || TortavikLensHelper.getSettings().backupDocsToGallery) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            permissions.toTypedArray()
        }
    }

    override fun onSaveDocument() {
        val sessionDocuments = SessionHelper.getSessionDocuments()
        // Acts only when the session holds a first document. finish() only schedules the close, so
        // uploadDocuments still runs with this activity as its context.
        if (sessionDocuments != null && sessionDocuments.first() != null) {
            finishWithResult()
            uploadDocuments(isPDF = false)
        }
    }

    override fun onSavePDFDocument() {
        val sessionDocuments = SessionHelper.getSessionDocuments()
        // Same as onSaveDocument, but the upload is marked as PDF.
        if (sessionDocuments != null && sessionDocuments.first() != null) {
            finishWithResult()
            uploadDocuments(isPDF = true)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ExportLogsHelper.appendLog("CaptureActivity->onActivityResult()")
        LogHelper.d("TRACK_CAMERA", "CaptureActivity->onActivityResult()")
        // Only a RESULT_OK from the request made with SUBMIT_REQUEST_CODE closes the camera. Any
        // other result leaves it open.
        if (requestCode == CaptureFragment.SUBMIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogHelper.d("TRACK_CAMERA", "CaptureActivity->onDestroy()")
        ExportLogsHelper.appendLog("CaptureActivity->onDestroy()")
        // The close broadcast and the analytics event go out on every destroy, before
        // unregistering from EventBus.
        sendCloseBroadcast()
        AnalyticsHelper.log(AnalyticsEvent.SESSION_END, this)
        EventBus.getDefault().unregister(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ExportLogsHelper.appendLog("CaptureActivity-> onConfigurationChanged")
        LogHelper.d("TRACK_CAMERA", "CaptureActivity-> onConfigurationChanged: $newConfig")
    }

    /**
     * Registered as a property initializer, because the Activity Result API requires registration
     * before the activity reaches STARTED. The result map goes to checkPermissionsResult.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        checkPermissionsResult(it)
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        ExportLogsHelper.appendLog("checkCloseCameraOnSubmit() -> finish()")
        LogHelper.d("TRACK_CAMERA", "CaptureActivity->checkCloseCameraOnSubmit() -> finish()")
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseCaptureActivityEvent(event: CloseCaptureActivityEvent) {
        finish()
    }

    private fun sendCloseBroadcast() {
        val broadcast = Intent("Tortavik_LensNotification_Closed")
        // Sends nothing unless the uploading helper is initialized. queue_count is the current
        // size of processDataList, and session_scan_count comes from the helper.
        if (application != null && TortavikLensHelper.isUploadingProcessHelperInitialized()) {
            broadcast.putExtra("status", "close")
            broadcast.putExtra("framework-version", "2.0.0.5")
            broadcast.putExtra("framework-build", "924")
            broadcast.putExtra("queue_count", TortavikLensHelper.getUploadingProcessHelper().processDataList.size)
            broadcast.putExtra("session_scan_count", TortavikLensHelper.getSessionScanCount())
            LocalBroadcastManager.getInstance(application).sendBroadcast(broadcast)
        }
    }

    /**
     * A single false value shows the denial dialog and stops. For example, {CAMERA=true,
     * ACCESS_FINE_LOCATION=false} shows the dialog. An empty map, as when the request is
     * interrupted, is treated as granted.
     */
    private fun checkPermissionsResult(permissions: Map<String, Boolean>) {
        if (permissions.isNotEmpty()) {
            for (permissionEntry in permissions) {
                if (!permissionEntry.value) {
                    showPermissionsDenied()
                    return
                }
            }
            onPermissionsGranted()
        } else
            onPermissionsGranted()
    }


    /*****************************
     * ALERT METHODS
     ****************************/

    /**
     * Requests the required permissions, or reports that the camera permission was denied
     */
    private fun requestCameraPermission() {
        // The rationale flag is true after the user has already denied the camera. In that case an
        // error event is broadcast and a settings dialog is shown instead of asking again.
        // Otherwise the whole required list is requested.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            BroadcastHelper.sendBroadcastGeneric(
                PackageUploadEvent("", PackageUploadEvent.UploadEventType.ERROR, "Camera permissions have not been granted"), this)
            showCameraPermissionDenied()
        } else {
            permissionLauncher.launch(requiredPermissions)
        }
    }

    private fun showCameraPermissionDenied() {
        permissionDialog = DialogsHelper.showInfo(
            this,
            getString(R.string.tortavik_camera_permission_no_able_title),
            getString(R.string.tortavik_camera_permission_no_able_description),
            getString(R.string.tortavik_go_to_settings_button)
        ) { finishAndOpenAppSettings(this) }
    }

    /**
     * Both the close button and the third callback just finish the activity. The settings button
     * also opens this app's details screen.
     */
    private fun showPermissionsDenied() {
        permissionDialog = DialogsHelper.showInfo(
            this,
            getString(R.string.tortavik_lens_permissions_title),
            getString(R.string.tortavik_lens_permissions_body),
            getString(R.string.tortavik_go_to_settings_button),
            { finishAndOpenAppSettings(this) },
            getString(R.string.tortavik_lens_close),
            { finishActivity(this) },
            { finishOnCloseClick(this) }
        )
    }

    /*****************************
     * SETTING PERMISSIONS METHODS
     ****************************/
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package URI points the settings screen at this app's own details page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri

        startActivity(intent)
    }

    /**
     * Utilities
     */
    private fun onPermissionsGranted() {
        // The pending denial dialog is dismissed first. The flag is set before the session starts,
        // so a second grant callback does nothing.
        if (!sessionStarted) {
            permissionDialog?.dismiss()
            sessionStarted = true
            startCaptureSession()
        }
    }

    private fun hasAllPermissions(): Boolean {
        // all() is true only when every entry is granted; one missing permission sends onStart
        // down the request path.
        return requiredPermissions.all {
            ContextCompat.checkSelfPermission(
                this,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Utility function after checking permissions, will show capture fragments in container
     */
    private fun startCaptureSession() {
        // Resets the gallery counter at the start of each session.
        Preferences(this).galleryCounter = 0

        // Remove back stack
        val entryCount = supportFragmentManager.backStackEntryCount
        // Pops each entry immediately, so the replace below acts on an empty back stack.
        for (i in 0 until entryCount) {
            supportFragmentManager.popBackStackImmediate()
        }

        captureFragment = CaptureFragment.startNewSession()

        val transaction =
            supportFragmentManager.beginTransaction().replace(R.id.tortavik_lens_lyt_content, captureFragment)

        // State loss is allowed because this can run from a permission result after the activity's
        // state has been saved.
        transaction.commitAllowingStateLoss()
    }

    private fun finishActivity(self: CaptureActivity) {
       self.finish()
    }

    private fun finishOnCloseClick(self: CaptureActivity) {
        self.finish()
    }

    /**
     * finish() only schedules the close, so the settings screen still opens afterwards.
     */
    private fun finishAndOpenAppSettings(self: CaptureActivity) {
        self.finish()
        self.openAppSettings()
    }

    /**
     * Only the first session document is uploaded, and a null sessionId is sent as an empty
     * string. Both branches build the same intent. From API 26, startForegroundService is used,
     * and the service must then call startForeground within the system's time limit.
     */
    private fun uploadDocuments(isPDF: Boolean) {
        val uploadIntent: Intent
        val documentUploadModel =
            SessionHelper.getSessionDocuments()?.first()
        if (documentUploadModel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                uploadIntent = UploadDocumentsService.createUploadIntent(this, documentUploadModel.sessionId?:"",
                    documentUploadModel.files, documentUploadModel.documentType, isPDF)
                startForegroundService(uploadIntent)
            } else {
                uploadIntent = UploadDocumentsService.createUploadIntent(this, documentUploadModel.sessionId?:"",
                    documentUploadModel.files, documentUploadModel.documentType, isPDF)
                startService(uploadIntent)
            }
        }
    }

}
