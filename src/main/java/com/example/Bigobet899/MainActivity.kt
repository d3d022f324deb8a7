/*
 * Hosts a web page inside a WebView and sets up Firebase push messaging, which can use a config
 * file downloaded at start. onCreate starts a background download of google-services.json into
 * filesDir. Firebase is initialised only after that finishes, and the UI is built only after
 * Firebase. The UI setup loads the start page, sends links for some messaging and social apps out
 * to those apps, and creates the "Bigo_Bet899" notification channel that
 * MyFirebaseMessagingService posts to. It also asks once for notification and bubble settings,
 * with the asking tracked in SharedPreferences. webView stays uninitialised until the download
 * callback runs, so the lifecycle overrides check it before use.
 */
package com.example.Bigobet899

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat

import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Assigned only inside lanjutkanAplikasi, which runs after the network callback, so other
     * methods must check isInitialized first.
     */
    private lateinit var webView: WebView
    /**
     * Shows the splash GIF until the WebView's first page finishes loading.
     */
    private lateinit var gifImageView: ImageView

    companion object {
        /**
         * Request code for the POST_NOTIFICATIONS prompt.
         */
        private const val REQUEST_NOTIFICATION_PERMISSION = 1001
    }

    /**
     * No layout is set here, so the screen stays blank until the config download succeeds, fails
     * or times out.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cek update file google-services.json, lalu baru init Firebase
        cekDanUpdateGoogleServicesJson {
            initFirebaseManual()
            lanjutkanAplikasi(savedInstanceState)
        }
    }

    /**
     * Runs the HTTP fetch on a plain thread, since network access on the main thread throws. It
     * then posts callback back to the UI thread.
     */
    private fun cekDanUpdateGoogleServicesJson(callback: () -> Unit) {
        Thread {
            try {
                val url = URL("https://config-host.example/BIGOBET899/google-services.json")
                val conn = url.openConnection() as HttpURLConnection
                // Together with readTimeout, the worst-case stall before callback runs is about 10
                // s to connect plus up to 10 s for each blocking read.
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.requestMethod = "GET"
                conn.connect()

                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    val jsonText = conn.inputStream.bufferedReader().use { it.readText() }
                    // This is only a rough sanity check. Any 200 body that contains "project_info"
                    // overwrites the stored copy, and anything else leaves the previous file in
                    // place.
                    if (jsonText.contains("project_info")) {
                        File(filesDir, "google-services.json").writeText(jsonText)
                        Log.d("Updater", "✅ google-services.json diperbarui")
                    } else {
                        Log.e("Updater", "❌ File rusak, abaikan update")
                    }
                } else {
                    Log.d("Updater", "⚠️ Tidak ada update google-services.json")
                }
                conn.disconnect()
            } catch (e: Exception) {
                Log.e("Updater", "❌ Error update file: ${e.message}")
            } finally {
                // Runs in finally so the app always continues, whether the fetch succeeded,
                // returned a non-200 code or threw.
                runOnUiThread { callback() } // lanjutkan setelah update
            }
        }.start()
    }

    /**
     * Uses the downloaded file if it exists and the bundled resources if it doesn't. Any parse or
     * init error falls back to the bundled default.
     */
    private fun initFirebaseManual() {
        try {
            val file = File(filesDir, "google-services.json")

            // Hapus semua inisialisasi lama
            FirebaseApp.getApps(this).forEach { app ->
                try {
                    val name = app.name
                    app.delete()
                    Log.d("Firebase", "🗑️ FirebaseApp $name dihapus")
                } catch (e: Exception) {
                    Log.e("Firebase", "Gagal hapus FirebaseApp: ${e.message}")
                }
            }

            if (file.exists()) {
                // Parse manual option dari file terbaru
                val json = JSONObject(file.readText())
                // getJSONObject and getString throw JSONException if a key is missing. That
                // exception lands in the catch below and triggers the bundled-config fallback.
                val projectId = json.getJSONObject("project_info")
                    .getString("project_id")
                // Only the first client entry and its first api_key are read. Any other entries in
                // the file are ignored.
                val appId = json.getJSONArray("client").getJSONObject(0)
                    .getJSONObject("client_info").getString("mobilesdk_app_id")
                val apiKey = json.getJSONArray("client").getJSONObject(0)
                    .getJSONArray("api_key").getJSONObject(0).getString("current_key")

                val options = FirebaseOptions.Builder()
                    .setProjectId(projectId)
                    .setApplicationId(appId)
                    .setApiKey(apiKey)
                    .build()

                FirebaseApp.initializeApp(this, options)
                Log.d("Firebase", "✅ Firebase pakai file terbaru")
            } else {
                // Kalau belum ada, pakai file bawaan app
                FirebaseApp.initializeApp(this)
                Log.d("Firebase", "ℹ️ Firebase pakai config bawaan")
            }

            // Hapus token lama, ambil token baru
            FirebaseMessaging.getInstance().deleteToken()
                .addOnCompleteListener {
                    Log.d("FCM", "🗑️ Token lama dihapus")

                    FirebaseMessaging.getInstance().token
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                Log.d("FCM", "🔑 Token baru diterima")
                            } else {
                                Log.e("FCM", "❌ Gagal ambil token baru: ${task.exception}")
                            }
                        }
                }

        } catch (e: Exception) {
            Log.e("Firebase", "⚠️ Error inisialisasi Firebase: ${e.message}")
            // Only initialises if no app exists yet. If the failure came after initializeApp
            // succeeded, the app that was already created is kept.
            if (FirebaseApp.getApps(this).isEmpty()) {
                FirebaseApp.initializeApp(this)
            }
        }
    }

    /**
     * Runs on the UI thread after Firebase is ready. It builds the WebView and requests
     * notification settings.
     */
    private fun lanjutkanAplikasi(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_main)

        val sharedPreferences = getSharedPreferences("Bigobet899Prefs", Context.MODE_PRIVATE)
        val isNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // Both flags are read once here and only become true when the user taps the settings
        // button in the matching dialog.
        val isNotificationRequested = sharedPreferences.getBoolean("isNotificationRequested", false)
        val isBubbleRequested = sharedPreferences.getBoolean("isBubbleRequested", false)

        gifImageView = findViewById(R.id.gifImageView)
        Glide.with(this).asGif().load(R.drawable.splash).into(gifImageView)

        webView = findViewById(R.id.webview)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(true)
            allowFileAccess = false
            allowContentAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // The WebView reports a fixed mobile browser user agent instead of its own default.
            userAgentString = "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
        }

        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // This fires after every page load, but once the splash is GONE it stays hidden.
                gifImageView.visibility = View.GONE
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Pages with certificate errors are not loaded, and no error page is shown.
                handler.cancel()
            }

            // The older String overload and the newer request overload both go through the same
            // matcher, so link handling is the same on every API level.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleSpecialUrls(url)

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleSpecialUrls(request.url.toString())

            // Returns true when the URL was handed to another app. False lets the WebView load it
            // normally.
            private fun handleSpecialUrls(url: String): Boolean {
                return when {
                    url.startsWith("https://wa.me/") || url.startsWith("whatsapp://") -> openApp(url)
                    url.startsWith("https://t.me/") -> openApp(url, "org.telegram.messenger")
                    url.startsWith("https://www.instagram.com/") -> openApp(url, "com.instagram.android")
                    url.startsWith("https://www.facebook.com/") -> openApp(url, "com.facebook.katana")
                    else -> false
                }
            }

            private fun openApp(url: String, packageName: String? = null): Boolean {
                return try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    if (packageName != null) intent.setPackage(packageName)
                    startActivity(intent)
                    true
                } catch (e: Exception) {
                    Toast.makeText(this@MainActivity, "Aplikasi tidak ditemukan", Toast.LENGTH_SHORT).show()
                    // Returns true even when no app could take the link, so the WebView does not
                    // try to open it itself.
                    true
                }
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // Returning true marks the message as handled after it is logged.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Log.d("WebViewConsole", consoleMessage.message())
                return true
            }
        }

        // After a rotation, the saved back stack and page come back instead of reloading the start
        // page.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
        } else {
            webView.loadUrl("https://landing.example/home")
        }

        // This runs right after initFirebaseManual, while its async deleteToken may still be
        // pending, so this token may be fetched before or after the deletion.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            Log.d("FCM", "FCM Token diterima")
        }

        FirebaseMessaging.getInstance().subscribeToTopic("all_devices")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Only on Android 13+, where posting notifications needs this runtime permission.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATION_PERMISSION)
        }

        // canBubble exists from Android 11. This runs before the channel is created below, so the
        // dialog only appears once the channel already exists from an earlier launch or from the
        // messaging service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isBubbleRequested) {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = nm.getNotificationChannel("Bigo_Bet899")
            if (channel != null && !channel.canBubble()) {
                AlertDialog.Builder(this)
                    .setTitle("Aktifkan Notifikasi Mengambang")
                    .setMessage("Aktifkan notifikasi mengambang untuk Bigobet899.")
                    .setPositiveButton("Buka Pengaturan") { _, _ ->
                        val i = Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
                        i.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "Bigo_Bet899")
                        startActivity(i)
                        // Tapping "Nanti" leaves the flag false, so the prompt comes back on the
                        // next launch.
                        sharedPreferences.edit().putBoolean("isBubbleRequested", true).apply()
                    }
                    .setNegativeButton("Nanti", null)
                    .show()
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Creating a channel whose ID already exists does not reset the user's settings for
            // it, so this call is safe to repeat on every launch.
            val channel = NotificationChannel("Bigo_Bet899", "Bigobet899", NotificationManager.IMPORTANCE_HIGH)
            channel.setAllowBubbles(true)
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(channel)
        }

        // areNotificationsEnabled was read before the permission request, so on first launch this
        // dialog can appear alongside the system permission prompt.
        if (!isNotificationEnabled && !isNotificationRequested) {
            AlertDialog.Builder(this)
                .setTitle("Aktifkan Notifikasi")
                .setMessage("Silakan aktifkan notifikasi untuk popup pesan dari Bigobet899.")
                .setPositiveButton("Buka Pengaturan") { _, _ ->
                    val i = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
                    startActivity(i)
                    sharedPreferences.edit().putBoolean("isNotificationRequested", true).apply()
                }
                .setNegativeButton("Batal", null)
                .show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A save can happen before the config callback has built the WebView.
        if (::webView.isInitialized) {
            webView.saveState(outState)
        }
    }

    override fun onBackPressed() {
        // Walks back through the WebView history before leaving the activity.
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
