package com.example.Bigobet899

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Opened by the bubble and the notification that MyFirebaseMessagingService posts; shows the
 * message's title and text.
 */
class ChatBubbleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_bubble)

        findViewById<TextView>(R.id.titleTextView).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.messageTextView).text = intent.getStringExtra("message")
    }
}
