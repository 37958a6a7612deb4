/*
 * Defines a near-black background colour, a white primary text colour and a font family built from
 * one bundled font resource.
 */
package com.app.noodtayo.ui.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.app.noodtayo.R

val backgroundColor = Color(0xFF0E0E10)
val textPrimary = Color.White
val interFont = FontFamily(Font(R.font.inter))
