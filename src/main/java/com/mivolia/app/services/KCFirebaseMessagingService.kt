/*
 * Handles Firebase Cloud Messaging events: it sends refreshed device tokens to the backend and
 * turns each incoming message into a high-priority system notification that opens MainActivity
 * with navigation extras when tapped. onMessageReceived pulls the title, body, type and a target
 * ID out of the notification and data payloads. showNotification builds the notification on the
 * channel created in onCreate, and createDeepLinkIntent maps the message type to a destination and
 * an ID extra. Token registration depends on an ApiService set beforehand through the companion's
 * setApiService; without one, a new token is not sent.
 */
package com.mivolia.app.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mivolia.app.MainActivity
import com.mivolia.app.R
import com.mivolia.app.data.api.ApiService
import com.mivolia.app.data.api.RegisterDeviceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class KCFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        const val CHANNEL_ID = "mivolia_notifications"
        const val CHANNEL_NAME = "MivoLia"
        const val CHANNEL_DESCRIPTION = "MivoLia push notifications"

        const val TYPE_POST_LIKE = "POST_LIKE"
        const val TYPE_POST_COMMENT = "POST_COMMENT"
        const val TYPE_MESSAGE = "MESSAGE"
        const val TYPE_TASK_ASSIGNED = "TASK_ASSIGNED"
        const val TYPE_EVENT_REMINDER = "EVENT_REMINDER"
        const val TYPE_IMOK_ALERT = "IMOK_ALERT"

        /**
         * Kept in the companion, so it is shared by every instance of the service; registration
         * only happens if setApiService was called before onNewToken.
         */
        private var apiService: ApiService? = null

        fun setApiService(service: ApiService) {
            apiService = service
        }
    }

    /**
     * SupervisorJob keeps one failed registration from cancelling the scope, and Dispatchers.IO
     * keeps the network call off the main thread.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        registerDeviceToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Notification payload fields take precedence over data fields; with neither, the title
        // falls back to the app name and the body to an empty string.
        val title = remoteMessage.notification?.title ?: remoteMessage.data["title"] ?: "MivoLia"
        val body = remoteMessage.notification?.body ?: remoteMessage.data["body"] ?: ""
        val type = remoteMessage.data["type"] ?: ""
        // Takes the first present of targetId, threadId and notificationId, else an empty string;
        // for example, data {threadId=t7} gives t7.
        val targetId = remoteMessage.data["targetId"] ?: remoteMessage.data["threadId"] ?: remoteMessage.data["notificationId"] ?: ""

        showNotification(title, body, type, targetId, remoteMessage.data)
    }

    private fun registerDeviceToken(token: String) {
        val service = apiService ?: return
        serviceScope.launch {
            try {
                // Any exception, including a network failure, is discarded and not retried here.
                service.registerDevice(RegisterDeviceRequest(token, "android"))
            } catch (_: Exception) {}
        }
    }

    private fun createNotificationChannel() {
        // IMPORTANCE_HIGH allows heads-up display. Creating a channel whose ID already exists does
        // not reset the user's settings for it, so running this in every onCreate does not undo
        // their choices.
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH).apply {
            description = CHANNEL_DESCRIPTION
            enableLights(true)
            enableVibration(true)
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun showNotification(title: String, body: String, type: String, targetId: String, data: Map<String, String>) {
        val intent = createDeepLinkIntent(type, targetId, data)
        // The request code is the current time truncated to Int, so notifications posted at
        // different milliseconds get separate PendingIntents. FLAG_UPDATE_CURRENT then does not
        // overwrite an earlier notification's extras, and FLAG_IMMUTABLE fixes the extras once
        // built.
        val pendingIntent = PendingIntent.getActivity(
            this, System.currentTimeMillis().toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .build()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Using the time as the ID makes each message a new notification rather than replacing the
        // previous one.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }

    private fun createDeepLinkIntent(type: String, targetId: String, data: Map<String, String>): Intent {
        val intent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP
            // reuses an existing MainActivity by clearing activities above it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("notification_type", type)
            putExtra("target_id", targetId)
        }

        // Each known type adds a nav_destination and a type-specific ID, preferring the dedicated
        // data key over targetId; for example, TASK_ASSIGNED with taskId=42 yields nav_destination
        // tasks and task_id 42.
        when (type) {
            TYPE_POST_LIKE, TYPE_POST_COMMENT -> {
                intent.putExtra("nav_destination", "home")
                intent.putExtra("post_id", data["postId"] ?: targetId)
            }
            TYPE_MESSAGE -> {
                intent.putExtra("nav_destination", "messages")
                intent.putExtra("thread_id", data["threadId"] ?: targetId)
            }
            TYPE_TASK_ASSIGNED -> {
                intent.putExtra("nav_destination", "tasks")
                intent.putExtra("task_id", data["taskId"] ?: targetId)
            }
            TYPE_EVENT_REMINDER -> {
                intent.putExtra("nav_destination", "calendar")
                intent.putExtra("event_id", data["eventId"] ?: targetId)
            }
            TYPE_IMOK_ALERT -> {
                intent.putExtra("nav_destination", "notifications")
                intent.putExtra("alert_id", data["alertId"] ?: targetId)
            }
            else -> {
                // Unknown or empty types open home, carrying only notification_type and target_id
                // beside the destination.
                intent.putExtra("nav_destination", "home")
            }
        }

        return intent
    }
}
