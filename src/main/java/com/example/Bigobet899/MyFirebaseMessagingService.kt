/*
 * Turns each incoming FCM message into a high-priority message-style notification that, on Android
 * 10+, can also open as a bubble. The title and body come from the message's notification part,
 * with fixed fallbacks. They are passed as extras to ChatBubbleActivity through a PendingIntent
 * that serves as both the tap action and the bubble content. The "Bigo_Bet899" channel is created
 * here only if MainActivity has not already created it.
 */
package com.example.Bigobet899

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The fallbacks apply when the message has no notification part, for example a data-only
        // message.
        val title = remoteMessage.notification?.title ?: "Bigobet899"
        val message = remoteMessage.notification?.body ?: "Pesan baru dari sistem"
        sendBubbleNotification(title, message)
    }

    private fun sendBubbleNotification(title: String, message: String) {

        // ChatBubbleActivity receives the text through the "title" and "message" extras.
        val intent = Intent(this, ChatBubbleActivity::class.java).apply {
            putExtra("title", title)
            putExtra("message", message)
        }

        // The notification's ID is also the request code, so each notification keeps its own
        // PendingIntent and opens its own message.
        val notificationId = System.currentTimeMillis().toInt()
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, flags)

        // Gunakan ic_notification untuk ikon
        val bubbleIcon = IconCompat.createWithResource(this, R.drawable.ic_notification)

        // Bubble metadata (hanya untuk API 29+)
        val bubbleMetadata = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationCompat.BubbleMetadata.Builder()
                .setDesiredHeight(600)
                .setIcon(bubbleIcon)
                .setIntent(pendingIntent)
                .setAutoExpandBubble(true)
                .setSuppressNotification(false)
                .build()
        } else null

        // The sender shown in the messaging style is named after the notification title, so each
        // title appears as its own person.
        val user = Person.Builder()
            .setName(title)
            .setImportant(true)
            .build()

        val messagingStyle = NotificationCompat.MessagingStyle(user)
            .addMessage(message, System.currentTimeMillis(), user)

        // The channel ID must match the one MainActivity creates. On Android 8+ a notification
        // posted to a missing channel is not shown.
        val builder = NotificationCompat.Builder(this, "Bigo_Bet899")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setStyle(messagingStyle)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setBubbleMetadata(bubbleMetadata)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // ✅ Tambahin debug bubble global
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This log is for diagnostics only and does not change what gets posted.
            Log.d("BubbleDebug", "Bubble allowed globally: ${notificationManager.areBubblesAllowed()}")
        }

        // ✅ Debug per-channel kalau Android 11+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val channel = notificationManager.getNotificationChannel("Bigo_Bet899")
            Log.d("BubbleDebug", "Bubble allowed on channel: ${channel?.canBubble()}")
        }

        // Channel penting untuk Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only if it is missing, so if MainActivity created it first,
            // that version's name and settings stay.
            if (notificationManager.getNotificationChannel("Bigo_Bet899") == null) {
                val channel = NotificationChannel(
                    "Bigo_Bet899",
                    "Notifikasi Bigobet899",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Untuk notifikasi chat Bigobet899"
                    enableLights(true)
                    enableVibration(true)
                    setShowBadge(true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        setAllowBubbles(true)
                    }
                }
                notificationManager.createNotificationChannel(channel)
            }
        }

        // Each message gets a new ID from the current time, so notifications stack rather than
        // replace each other.
        notificationManager.notify(notificationId, builder.build())
    }
}
