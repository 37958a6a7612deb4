/*
 * Shows a full-screen activation form that collects an 8-character code and reports back through a
 * callback once it is accepted. Text typed into the field is kept upper-case and limited to 8
 * characters. Enter, the numpad Enter or the D-pad centre key submits from either the field or the
 * WATCH NOW button, and the up and down keys move focus between them. submit() checks the length,
 * marks the screen as loading and runs ActivationManager.validateCode in a coroutine. The result
 * then either calls onActivated or sets an error message, and that message is shown under the
 * field until the text is edited again.
 */
package com.app.noodtayo.ui.activation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.noodtayo.data.ActivationManager
import com.app.noodtayo.data.ActivationResult
import com.app.noodtayo.ui.home.backgroundColor
import com.app.noodtayo.ui.home.interFont
import com.app.noodtayo.ui.home.textPrimary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onActivated is called only for ActivationResult.Success. Every other result keeps the user on
 * this screen with a message.
 */
@Composable
fun ActivationScreen(onActivated: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val config = LocalConfiguration.current
    // The modal is about 27.7% of the screen width, so on a screen 960 dp wide it is 960 × 0.277 =
    // 265.92 dp.
    val modalWidth = (config.screenWidthDp * 0.277f).dp
    // remember keeps one ActivationManager for as long as this screen stays in composition,
    // instead of building a new one on each recomposition.
    val activationManager = remember { ActivationManager(context) }

    // These three values are remembered Compose state. Changing them from submit() or from the key
    // handlers recomposes the form, and an empty errorMessage means no error line is drawn.
    var code by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    val inputFocusRequester = remember { FocusRequester() }
    val submitFocusRequester = remember { FocusRequester() }
    var submitFocused by remember { mutableStateOf(false) }

    // Local function shared by the IME Done action and both key handlers, so every way of
    // submitting runs the same checks.
    fun submit() {
        // The length check runs before the loading guard, so a short code shows this message even
        // while an earlier request is still running.
        if (code.length != 8) {
            errorMessage = "Code must be 8 characters."
            return
        }
        // This guard stops repeated Enter presses from starting a second validateCode call while
        // one is still pending.
        if (isLoading) return
        isLoading = true
        errorMessage = ""
        // validateCode is called inside the remembered scope. If the screen leaves composition,
        // that scope is cancelled along with this request.
        scope.launch {
            val result = activationManager.validateCode(code)
            isLoading = false
            // isLoading has already been cleared at this point, so the button shows WATCH NOW
            // again for every outcome, including errors. ActivationResult.Error shows whatever
            // message the result carries.
            when (result) {
                is ActivationResult.Success -> onActivated()
                is ActivationResult.Expired -> errorMessage = "This code has expired. Get your new code at tvcodes.example/code"
                is ActivationResult.InvalidCode -> errorMessage = "Invalid code. Please check and try again."
                is ActivationResult.DeviceLimit -> errorMessage = "This code has expired. Get your new code at tvcodes.example/code"
                is ActivationResult.NoInternet -> errorMessage = "No internet connection. Please connect and try again."
                is ActivationResult.Error -> errorMessage = result.message
            }
        }
    }

    // With the Unit key this runs once, on first composition. The 150 ms delay gives the field
    // time to be placed before focus is requested. Any exception from requestFocus is swallowed so
    // that a failed request cannot crash the screen.
    LaunchedEffect(Unit) {
        delay(150)
        try { inputFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // This is the modal card. The background and border share the same 8 dp rounded shape, and
        // padding comes after them so the fill reaches the card's edges.
        Box(
            modifier = Modifier
                .width(modalWidth)
                .background(
                    Color.Black.copy(alpha = 0.80f),
                    RoundedCornerShape(8.dp),
                )
                .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(8.dp))
                .padding(17.dp),
        ) {
            Column {
                Text(
                    "ACTIVATE",
                    color = textPrimary,
                    fontSize = 10.8.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = interFont,
                )
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 7.dp),
                    color = Color.White.copy(alpha = 0.10f),
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    "Enter your 8-character activation code to start watching.",
                    color = Color.White.copy(alpha = 0.54f),
                    fontSize = 7.8.sp,
                    fontFamily = interFont,
                    lineHeight = 12.sp,
                )
                Spacer(modifier = Modifier.height(14.dp))

                // The field's focus flag is remembered at this point in the Column. It only
                // changes how the field's background and border are tinted.
                var inputFocused by remember { mutableStateOf(false) }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            if (inputFocused) Color.White.copy(alpha = 0.12f) else Color.White.copy(alpha = 0.06f),
                            RoundedCornerShape(4.dp),
                        )
                        .border(
                            1.dp,
                            if (inputFocused) Color.White.copy(alpha = 0.50f) else Color.White.copy(alpha = 0.10f),
                            RoundedCornerShape(4.dp),
                        )
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The field shows `code`, so each change shows up only through onValueChange
                    // updating that state.
                    BasicTextField(
                        value = code,
                        onValueChange = {
                            if (it.length <= 8) {
                                code = it.uppercase()
                                errorMessage = ""
                            }
                        },
                        textStyle = TextStyle(
                            color = textPrimary, fontSize = 10.sp, fontWeight = FontWeight.SemiBold,
                            fontFamily = interFont, letterSpacing = 3.sp, textAlign = TextAlign.Center,
                        ),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Characters,
                            keyboardType = KeyboardType.Ascii,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = { submit() },
                        ),
                        singleLine = true,
                        cursorBrush = SolidColor(Color.White),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(inputFocusRequester)
                            .onFocusChanged { inputFocused = it.isFocused }
                            .onKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown) {
                                    // Only KeyDown events are handled. Returning true consumes the
                                    // key so it goes no further, and false lets the text field and
                                    // the default focus movement handle it.
                                    when {
                                        event.key == Key.Enter || event.key == Key.NumPadEnter || event.key == Key.DirectionCenter -> {
                                            submit()
                                            true
                                        }
                                        // Down moves focus to the button explicitly instead of
                                        // leaving it to the default D-pad search. requestFocus is
                                        // wrapped for the same reason as in the startup effect.
                                        event.key == Key.DirectionDown -> {
                                            try { submitFocusRequester.requestFocus() } catch (_: Exception) {}
                                            true
                                        }
                                        else -> false
                                    }
                                } else false
                            },
                        decorationBox = { innerTextField ->
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The placeholder is drawn only while the field is empty. It uses
                                // the same size, weight and letter spacing as real input, so both
                                // line up at the centre.
                                if (code.isEmpty()) {
                                    Text(
                                        "XXXXXXXX",
                                        color = Color.White.copy(alpha = 0.20f),
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        fontFamily = interFont,
                                        letterSpacing = 3.sp,
                                    )
                                }
                                // The actual editable text is drawn after the placeholder, so it
                                // sits on top of it in the Box.
                                innerTextField()
                            }
                        },
                    )
                }

                // The spacer sits inside this check, so the layout only grows by the error's
                // height when a message is present.
                if (errorMessage.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        errorMessage,
                        color = Color(0xFFFF6B6B),
                        fontSize = 8.sp,
                        fontFamily = interFont,
                        lineHeight = 10.sp,
                    )
                }

                Spacer(modifier = Modifier.height(14.dp))

                // Submit button
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(4.dp))
                        .padding(vertical = 8.dp)
                        .focusRequester(submitFocusRequester)
                        .onFocusChanged { submitFocused = it.isFocused }
                        .focusable()
                        .onKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown) {
                                // The button handles the same submit keys as the field. Up sends
                                // focus back to the field, and consuming Left and Right keeps
                                // focus from leaving the button.
                                when {
                                    event.key == Key.Enter || event.key == Key.NumPadEnter || event.key == Key.DirectionCenter -> {
                                        submit(); true
                                    }
                                    event.key == Key.DirectionUp -> {
                                        try { inputFocusRequester.requestFocus() } catch (_: Exception) {}
                                        true
                                    }
                                    // Swallow horizontal D-pad moves so focus stays on the button
                                    event.key == Key.DirectionLeft || event.key == Key.DirectionRight -> true
                                    else -> false
                                }
                            } else false
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // While validation is running, a small spinner takes the place of the label.
                    // The box keeps its padding, so the button's height barely changes.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = Color.Black,
                            strokeWidth = 1.5.dp,
                        )
                    } else {
                        Text(
                            "WATCH NOW",
                            color = Color.Black,
                            fontSize = 7.8.sp,
                            fontFamily = interFont,
                        )
                    }
                }
            }
        }
    }
}
