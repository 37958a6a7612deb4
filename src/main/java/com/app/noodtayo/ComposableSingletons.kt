package com.app.noodtayo

import androidx.compose.runtime.Composable

object ComposableSingletons {
  public object MainActivityKt {
    // Root content shown by the main activity
    internal val rootContent: @Composable () -> Unit = {
      NoodTayoApp()
    }
  }
}
