/*
 * Hosts the confirm step after a capture and turns the user's submit into a background upload.
 * onCreate reads capture-quality flags from the intent extras into a ConfirmFragment, whose save
 * callback lands in onSaveDocument. Depending on library settings and the first session document,
 * that either attaches files to a receipt, shows a dialog, or uploads one document; the
 * ConfirmationListener callbacks onYesClick and onNoClicked upload as one document or as one per
 * image. Each path calls finishSubmit first, then starts UploadDocumentsService. Session documents
 * are shared state held by SessionHelper.
 */
package com.tortavik.lens.camera.views

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.google.android.material.tabs.TabLayout
import com.tortavik.lens.TortavikLens
import com.tortavik.lens.camera.dialogs.ConfirmationDialogFragment
import com.tortavik.lens.camera.dialogs.ConfirmationDialogFragment.ConfirmationListener
import com.tortavik.lens.camera.listener.DocumentProcessingListener
import com.tortavik.lens.customviews.contentFragment.BaseContentActivity
import com.tortavik.lens.customviews.helpers.AnimationsHelper
import com.tortavik.lens.databinding.ActivitySubmitBinding
import com.tortavik.lens.extrahelpers.ThemeHelper
import com.tortavik.lens.helpers.CloseCaptureActivityEvent
import com.tortavik.lens.helpers.ExportLogsHelper
import com.tortavik.lens.helpers.SessionHelper
import com.tortavik.lens.helpers.TortavikLensHelper
import com.tortavik.lens.helpers.models.DocumentUploadModel
import com.tortavik.lens.helpers.preferences.Preferences
import com.tortavik.lens.service.UploadDocumentsService

import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class SubmitActivity : BaseContentActivity(), DocumentProcessingListener, ConfirmationListener {

    companion object

    override fun hasOngoingProcesses(): Boolean {
        return false
    }

    /**
     * Both title variants ignore the title and only show the progress overlay.
     */
    override fun showProgress(titleId: Int) {
        showProgress()
    }

    override fun showProgress(title: String) {
        showProgress()
    }

    override fun showProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // An already hidden indicator is not faded again; the 150 ms fade removes the view when it
        // ends.
        if (binding.progress.visibility != View.VISIBLE) return
        AnimationsHelper.startFadeOutAnimation(view = binding.progress, duration = 150, isRemoveOnFinish = true)
    }

    /**
     * Sends a "start" update through TortavikLens before uploading. number is the document count,
     * images_count is the images in the session, and multiple_transactions tells whether each
     * image goes up separately.
     */
    private fun notifyMultipleDocuments(number: Int,  imagesCount: Int,  multipleTransactions: Boolean) {
        val data =  JSONObject().apply {
            put("status", "start")
            put("msg",  "on_multiple_documents")
            put("data",  number)
            put("multiple_transactions",  multipleTransactions)
            put("images_count",  imagesCount)
        }
        TortavikLens.delegateLensUpdate(data = data);
    }

    /**
     * Picks the result in priority order. submitWithoutClose sends a submit_without_close update
     * and sets RESULT_CANCELED but leaves the screen open. With both more-menu settings on, the
     * saved afterCaptureCloseView preference chooses RESULT_OK or RESULT_CANCELED. Otherwise
     * closeCameraOnSubmit chooses.
     */
    private fun finishSubmit() {
        if (TortavikLensHelper.getSettings().submitWithoutClose) {
            val data: JSONObject =
                JSONObject()
                    .put("status", "update")
                    .put("msg", "submit_without_close")
            TortavikLens.delegateLensUpdate(data = data)
            setResult(RESULT_CANCELED)
        } else if (TortavikLensHelper.getSettings().moreMenuIsOn &&
                    TortavikLensHelper.getSettings().moreSettingsMenuIsOn
        ) {
            if (Preferences(this).afterCaptureCloseView) {
                setResult(RESULT_OK)
            } else {
                setResult(RESULT_CANCELED)
            }
            finish()
        } else {
            if (TortavikLensHelper.getSettings().closeCameraOnSubmit) {
                setResult(RESULT_OK)
            } else {
                setResult(RESULT_CANCELED)
            }
            finish()
        }
    }

    /**
     * The tag identifies the dialog in the fragment manager; no arguments are set on it here.
     */
    private fun showDocumentDetectedDialog() {
        val dialogFragment = ConfirmationDialogFragment()
        dialogFragment.show(supportFragmentManager, "document_detected")
    }

    override fun getTabLayout(): TabLayout? {
        return null;
    }

    /**
     * Attaches the files of the first session document to the receipt id from settings; the
     * service intent is built only when a receipt id is set, and first() needs a non-empty session
     * list.
     */
    private fun attachDocument() {
        SessionHelper.getSessionDocuments()?.let {
            val document: DocumentUploadModel = it.first()
            val receiptId: String? = TortavikLensHelper.getSettings().receiptId;

            val attachDocumentIntent: Intent? = receiptId?.let { id ->
                UploadDocumentsService.createAttachDocumentIntent(
                    context = this,
                    receiptId = id,
                    files = document.files
                )
            }
            // From Android O, startForegroundService is used; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(attachDocumentIntent);
            } else {
                startService(attachDocumentIntent);
            }
        }
    }

    /**
     * Replaces the session's single document with one document per file, each keeping the original
     * document type, then hands the whole list to the multi-upload service. Both counts in the
     * start update come from the original document's sessionSize, or 1 with no session list; a
     * three-image session reports 3 documents and 3 images.
     */
    private fun uploadMultipleDocuments() {
        val documentsCount =  SessionHelper.getSessionDocuments()?.first()?.sessionSize ?: 1
        val imagesCount =
            SessionHelper.getSessionDocuments()?.first()?.sessionSize ?: 1
        notifyMultipleDocuments(number = documentsCount, imagesCount = imagesCount, multipleTransactions = true);

        // The original document is read before the list is replaced, since afterwards first()
        // would no longer return it.
        val document: DocumentUploadModel? = SessionHelper.getSessionDocuments()?.first()
        SessionHelper.setSessionDocuments( ArrayList())
        // Each captured image becomes its own document with a fresh 16-character id
        document?.apply {
            document.files.map { file ->
                val randomUUID = UUID.randomUUID().toString().replace("-", "").substring(0, 16)
                DocumentUploadModel(randomUUID).apply {
                    this.documentType = document.documentType
                    this.files = ArrayList()
                    this.files.add(file)
                }
            }.let { documents ->
                SessionHelper.getSessionDocuments()?.addAll(documents)
            }
        }
        SessionHelper.getSessionDocuments()?.let { documents ->
            val multipleDocumentsUploadIntent: Intent? = UploadDocumentsService.createMultiUploadIntent(
                context = this,
                documents = documents
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(multipleDocumentsUploadIntent)
            } else {
                startService(multipleDocumentsUploadIntent);
            }
        }
    }



    /**
     * Uploads the first session document as one upload under its sessionId. Without a sessionId
     * nothing is uploaded, although the start update has already been sent.
     */
    private fun uploadSingleDocument(){
        val imagesCount =  SessionHelper.getSessionDocuments()?.first()?.sessionSize ?: 1
        notifyMultipleDocuments(number = 1, imagesCount = imagesCount, multipleTransactions = false);
        SessionHelper.getSessionDocuments()?.let {
            val document : DocumentUploadModel = it.first()
            ExportLogsHelper.appendLog( msg = "SubmitActivity - files: ${document.files.size}", context = this)
            document.sessionId?.let { sessionId ->
                val documentUploadIntent: Intent? = UploadDocumentsService.createUploadIntent(
                    context = this,
                    uploadId = sessionId,
                    files = document.files,
                    documentType = document.documentType
                )

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(documentUploadIntent);
                } else {
                    startService(documentUploadIntent);
                }
            }
        }

    }

    /**
     * Assigned in onCreate; the progress and tab layout accesses need it inflated first.
     */
    private lateinit var binding: ActivitySubmitBinding

    override fun getApplicationFragment(): Application {
        return application
    }

    /**
     * Any CloseCaptureActivityEvent posted while registered closes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseCaptureActivityEvent(event: CloseCaptureActivityEvent) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE blocks screenshots and screen recording of this window unless settings allow
        // them.
        if (!TortavikLensHelper.getSettings().enableScreenshots) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        binding = ActivitySubmitBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)


        // Without extras there is nothing to confirm, so the activity finishes; the setup below
        // still runs because finish() does not return early.
        val extras = intent.extras
        if (extras != null) {
            // Missing extras read as false, 0f or 0L; imgPosition -1 is passed as given.
            val fragment = ConfirmFragment.createConfirmCropFragment(
                imgPosition = -1,
                isBlurred = extras.getBoolean("blur_detected"),
                blurScore = extras.getFloat("blur_score"),
                isLight = extras.getBoolean("glare_detected"),
                isCropped = extras.getBoolean("is_cropped"),
                isDocument = extras.getBoolean("document_detected"),
                startPreviewTime = extras.getLong("start_overall_time"),
                startProcessTime = extras.getLong("start_process_time")
            )
            startFragment(
                fragment = fragment,
                animation = AnimationsHelper.APPEAR_FROM_RIGHT
            )
        } else {
            finish()
        }

        binding.tabLayout.setIndicatorColor(
            ThemeHelper.getPrimaryColorFromTortavikSettings(this)
        )

        // Registration pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Attach mode goes straight to finishSubmit and attaching. Otherwise a session of more than
     * one image with multiple documents on asks the user how to split it, and anything else
     * uploads as one document.
     */
    override fun onSaveDocument() {
        if (TortavikLensHelper.getSettings().attachDocumentMode) {
            finishSubmit()
            attachDocument()
        } else {
            SessionHelper.getSessionDocuments()?.let {
                val document: DocumentUploadModel = it.first()
                val documentCount: Int = document.sessionSize
                if (documentCount > 1 && TortavikLensHelper.getSettings()
                        .multipleDocumentsIsOn
                ) {
                    showDocumentDetectedDialog()
                } else {
                    // With no stitching or multi-page capture on, a multi-image session keeps only
                    // files equal to its first file, so 3 distinct files become 1.
                    if (!TortavikLensHelper.getSettings().stitchIsOn
                        && !TortavikLensHelper.getSettings()
                            .stitchOtherIsOn && !TortavikLensHelper.getSettings()
                            .multiplePagesCaptureIsOn
                    ) {
                        SessionHelper.getSessionDocuments()?.let { sessionDocuments ->
                            val documentModel: DocumentUploadModel = sessionDocuments.first()
                            if (documentModel.sessionSize > 1) {
                                documentModel.files.retainAll { file -> file == documentModel.files.first() }
                            }

                        }
                    }
                    // The result is set before the upload starts; finish() only schedules the
                    // close, so the upload is still started.
                    finishSubmit()
                    uploadSingleDocument()
                }
            }
        }
    }

    /**
     * Dictated documents are not uploaded here; only the afterCaptureCloseView preference picks
     * the result before closing.
     */
    override fun onSaveDictateDocument() {
        if (Preferences(this).afterCaptureCloseView) {
            setResult(RESULT_OK)
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }


    /**
     * Keeps the session as a single document with all its images.
     */
    override fun onYesClick(): Boolean {
        finishSubmit()
        uploadSingleDocument()
        return true
    }

    /**
     * Splits each image into its own document and uploads them together.
     */
    override fun onNoClicked(): Boolean {
        finishSubmit();
        uploadMultipleDocuments();
        return true
    }
}
