/*
 * Hosts the whole interface as one Compose content tree set on the activity window at creation.
 */
package com.app.noodtayo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content comes from the shared rootContent value held in
        // ComposableSingletons.MainActivityKt.
        setContent(content = ComposableSingletons.MainActivityKt.rootContent)
    }
}
