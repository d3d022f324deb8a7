package com.example.Bigobet899

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    private val notificationManager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)

    /** Hands the message to the service the way FCM delivers it and returns the notification it posts. */
    private fun deliver(vararg data: Pair<String, String>): Notification {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        val before = shadowOf(notificationManager).allNotifications
        service.handleIntent(intent)
        return (shadowOf(notificationManager).allNotifications - before).single()
    }

    /** Opens the activity that the notification's content intent starts. */
    private fun open(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun pushMessagePostsABubbleNotificationThatOpensTheChat() {
        val notification = deliver("gcm.n.e" to "1", "gcm.notification.title" to "Promo", "gcm.notification.body" to "Bonus hari ini")

        assertNotNull(notificationManager.getNotificationChannel("Bigo_Bet899"))
        assertEquals("Bigo_Bet899", notification.channelId)
        assertEquals(Notification.MessagingStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))
        assertNotNull(notification.bubbleMetadata)
        val intent = open(notification)
        assertEquals(ChatBubbleActivity::class.java.name, intent.component?.className)
        assertEquals("Promo", intent.getStringExtra("title"))
        assertEquals("Bonus hari ini", intent.getStringExtra("message"))
    }

    @Test
    fun anOlderNotificationStillOpensItsOwnMessage() {
        val older = deliver("gcm.n.e" to "1", "gcm.notification.title" to "Lama", "gcm.notification.body" to "Pesan lama")
        Thread.sleep(5)
        deliver("gcm.n.e" to "1", "gcm.notification.title" to "Baru", "gcm.notification.body" to "Pesan baru")
        assertEquals(2, shadowOf(notificationManager).allNotifications.size)
        assertEquals("Pesan lama", open(older).getStringExtra("message"))
    }

    @Test
    fun dataOnlyMessageUsesTheDefaultTexts() {
        val intent = open(deliver("promo" to "1"))
        assertEquals("Bigobet899", intent.getStringExtra("title"))
        assertEquals("Pesan baru dari sistem", intent.getStringExtra("message"))
    }

    @Test
    fun chatBubbleShowsTitleAndMessage() {
        val activity = Robolectric.buildActivity(ChatBubbleActivity::class.java, open(deliver("gcm.n.e" to "1",
            "gcm.notification.title" to "Promo", "gcm.notification.body" to "Bonus hari ini"))).setup().get()
        assertEquals("Promo", activity.findViewById<TextView>(R.id.titleTextView).text)
        assertEquals("Bonus hari ini", activity.findViewById<TextView>(R.id.messageTextView).text)
    }
}
