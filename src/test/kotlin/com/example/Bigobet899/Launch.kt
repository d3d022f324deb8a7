package com.example.Bigobet899

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.google.firebase.FirebaseApp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Builds MainActivity as the phone does and waits until its startup thread has handed back to the UI thread. */
fun startApp(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java).setup().also { awaitStartup(it.get()) }

fun awaitStartup(activity: MainActivity) {
    val deadline = System.currentTimeMillis() + 60_000
    while (activity.findViewById<WebView>(R.id.webview) == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The app's start: run with `mvn -q test -Dtest=Launch`; prints what the screen shows. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        val activity = startApp().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        println("WebView loaded: ${shadowOf(webView).lastLoadedUrl}")
        println("Splash visible: ${activity.findViewById<ImageView>(R.id.gifImageView).visibility == View.VISIBLE}")
        ShadowDialog.getShownDialogs().forEach {
            println("Dialog: ${it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text}")
        }
        println("Firebase project id: ${FirebaseApp.getInstance().options.projectId}")
    }
}
