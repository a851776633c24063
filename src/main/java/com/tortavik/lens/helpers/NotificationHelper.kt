/*
 * Builds the upload service's foreground notification. Both buildNotification overloads go through
 * show, which registers the stop receiver once, creates a low-importance channel on API 26 and
 * above, builds an ongoing notification whose cancel action broadcasts ACTION_STOP_UPLOAD to this
 * app's package only, and calls startForeground. registeredReceivers holds receivers as weak keys,
 * so a receiver that is no longer referenced elsewhere drops out of the set. The title and text
 * follow the settings' data extraction engine.
 */
package com.tortavik.lens.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.app.NotificationCompat
import com.tortavik.lens.service.UploadDocumentsService
import java.util.Collections
import java.util.WeakHashMap

/**
 * The upload service's foreground notification, with a stop action.
 */
object NotificationHelper {
    /** The stop action's broadcast, received by the stop receiver the service passes in. */
    const val ACTION_STOP_UPLOAD = "com.tortavik.lens.action.STOP_UPLOAD"
    /**
     * One fixed id, so each startForeground call replaces the same notification instead of adding
     * another.
     */
    private const val NOTIFICATION_ID = 7401

    /** Receivers already registered, so repeated builds register each one once. */
    private val registeredReceivers = Collections.newSetFromMap(WeakHashMap<BroadcastReceiver, Boolean>())

    /**
     * With no upload id the subtext is null, so none is shown; the other overload also maps an
     * empty id to null.
     */
    fun buildNotification(service: Service, stopReceiver: BroadcastReceiver): Notification =
        show(null, service, stopReceiver)

    /** Shows uploadId under the text. */
    fun buildNotification(uploadId: String, service: Service, stopReceiver: BroadcastReceiver): Notification =
        show(uploadId.takeIf { it.isNotEmpty() }, service, stopReceiver)

    /**
     * Registers stopReceiver for ACTION_STOP_UPLOAD (the service unregisters it in onDestroy) and
     * puts the service in the foreground with the notification.
     */
    private fun show(uploadId: String?, service: Service, stopReceiver: BroadcastReceiver): Notification {
        // The receiver is registered before the notification is shown, so the cancel action is
        // already heard once it is visible.
        registerStopReceiver(service, stopReceiver)
        val channelId = UploadDocumentsService.CHANNEL_NAME
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name falls back to the channel id when the setting is null or empty.
            val name = TortavikLensHelper.settings.notificationChannelName.takeUnless { it.isNullOrEmpty() } ?: channelId
            service.getSystemService(NotificationManager::class.java)
                ?.createNotificationChannel(NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW))
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across builds;
        // setPackage limits the broadcast to this app.
        val stopIntent = PendingIntent.getBroadcast(
            service,
            0,
            Intent(ACTION_STOP_UPLOAD).setPackage(service.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The in-app engine shows the extract texts; every other engine shows the uploading texts.
        val inApp = TortavikLensHelper.settings.dataExtractionEngine == TortavikLensSettings.ExtractionEngine.TortavikInApp
        val notification = NotificationCompat.Builder(service, channelId)
            .setSmallIcon(R.drawable.ic_tortavik_lens_file_upload)
            .setContentTitle(service.getString(if (inApp) R.string.tortavik_lens_extract else R.string.tortavik_lens_uploading))
            .setContentText(
                service.getString(if (inApp) R.string.tortavik_lens_extract_in_process else R.string.tortavik_lens_uploading_document_in_process)
            )
            .setSubText(uploadId)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(R.drawable.ic_tortavik_lens_cancel, service.getString(R.string.tortavik_lens_cancel), stopIntent)
            .build()
        service.startForeground(NOTIFICATION_ID, notification)
        return notification
    }

    @Synchronized
    private fun registerStopReceiver(service: Service, stopReceiver: BroadcastReceiver) {
        // add returns false for a receiver already in the set, so later builds skip registering it
        // again.
        if (!registeredReceivers.add(stopReceiver)) return
        val filter = IntentFilter(ACTION_STOP_UPLOAD)
        // From API 33 the not-exported flag can be passed, so other apps cannot send the stop
        // broadcast to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            service.registerReceiver(stopReceiver, filter)
        }
    }
}
