package com.example.Bigobet899

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.firebase.FirebaseApp

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private val notificationManager = context.getSystemService(NotificationManager::class.java)
    private val prefs = context.getSharedPreferences("Bigobet899Prefs", Context.MODE_PRIVATE)

    private fun MainActivity.webView() = findViewById<WebView>(R.id.webview)

    private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.clickPositive() {
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun splashShowsUntilTheFirstPageFinishes() {
        val activity = startApp().get()
        val splash = activity.findViewById<ImageView>(R.id.gifImageView)
        assertEquals(View.VISIBLE, splash.visibility)

        shadowOf(activity.webView()).webViewClient.onPageFinished(activity.webView(), "https://landing.example/home")
        assertEquals(View.GONE, splash.visibility)
    }

    @Test
    fun landingPageLoadsAndARecreatedActivityRestoresIt() {
        val controller = startApp()
        val webView = shadowOf(controller.get().webView())
        assertEquals("https://landing.example/home", webView.lastLoadedUrl)

        webView.pushEntryToHistory("https://landing.example/page2")
        controller.recreate()
        awaitStartup(controller.get())
        assertEquals("https://landing.example/page2", shadowOf(controller.get().webView()).lastLoadedUrl)
    }

    @Test
    fun linksToOtherAppsOpenThemAndOtherLinksStay() {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = startApp().get()
        val webView = activity.webView()
        val client = shadowOf(webView).webViewClient
        val apps = mapOf(
            "https://t.me/bigo" to "org.telegram.messenger",
            "https://www.instagram.com/bigo" to "com.instagram.android",
            "https://www.facebook.com/bigo" to "com.facebook.katana",
            "https://wa.me/62812" to null,
            "whatsapp://send?phone=62812" to null,
        )
        for ((url, app) in apps) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)
            assertEquals(app, started.`package`)
        }

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://landing.example/other"))
        assertNull(shadowOf(activity).nextStartedActivity)

        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://t.me/bigo"))
        assertEquals("Aplikasi tidak ditemukan", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backGoesBackInTheWebViewElseFinishes() {
        val activity = startApp().get()
        val webView = shadowOf(activity.webView())
        webView.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)

        webView.setCanGoBack(false)
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationPromptOpensTheAppsSettingsOnce() {
        shadowOf(notificationManager).setNotificationsEnabled(false)
        val activity = startApp().get()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(activity).nextStartedActivity
        val dialog = latestDialog()
        assertEquals("Aktifkan Notifikasi", dialog.title())

        dialog.clickPositive()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(context.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertTrue(prefs.getBoolean("isNotificationRequested", false))

        val shown = ShadowDialog.getShownDialogs().size
        startApp()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun notificationChannelAllowsBubbles() {
        startApp()
        assertTrue(notificationManager.getNotificationChannel("Bigo_Bet899").canBubble())
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun bubblePromptOpensTheChannelsSettings() {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        notificationManager.createNotificationChannel(
            NotificationChannel("Bigo_Bet899", "Bigobet899", NotificationManager.IMPORTANCE_HIGH).apply { setAllowBubbles(false) }
        )
        val activity = startApp().get()
        val dialog = latestDialog()
        assertEquals("Aktifkan Notifikasi Mengambang", dialog.title())

        dialog.clickPositive()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("Bigo_Bet899", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID))
        assertTrue(prefs.getBoolean("isBubbleRequested", false))
    }

    @Test
    fun firebaseStartsFromThePackagedConfigWithoutAStoredFile() {
        startApp()
        assertEquals("bigobet899-packaged", FirebaseApp.getInstance().options.projectId)
    }

    @Test
    fun firebaseStartsFromTheStoredConfigWhenTheHostIsUnreachable() {
        File(context.filesDir, "google-services.json").writeText(File("stubs/config-host/files/BIGOBET899/google-services.json").readText())
        startApp()
        val options = FirebaseApp.getInstance().options
        assertEquals("bigobet899-downloaded", options.projectId)
        assertEquals("1:987654321098:android:fedcba9876543210", options.applicationId)
        assertEquals("AIzaSyB1111111111111111downloaded111111", options.apiKey)
    }

    @Test
    fun aStoredConfigWithoutClientFallsBackToThePackagedOne() {
        File(context.filesDir, "google-services.json").writeText("""{"project_info": {"project_id": "broken"}}""")
        startApp()
        assertEquals("bigobet899-packaged", FirebaseApp.getInstance().options.projectId)
    }
}
