/*
 * Top-level functions that take the receiver as an ordinary first parameter and pass the call to
 * the matching extension function of CommonUtils.kt. Each one forwards its arguments as given,
 * except that the error bar turns a null message into an empty string.
 */
package com.norvirex.heroeseleven.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.iwgang.countdownview.DynamicConfig
import java.io.File

// The extensions of CommonUtils.kt in the form most callers call them: the receiver as the first argument.

fun showBottomErrorBar(activity: Activity?, message: String?) = activity.showBottomErrorBar(message ?: "")

/**
 * Unlike the error variant, this one takes no null message: the parameter is non-nullable, so
 * Kotlin rejects null at the call.
 */
fun showBottomSuccessBar(activity: Activity?, message: String) = activity.showBottomSuccessBar(message)

fun finishActivityWithSlide(activity: Activity) = activity.finishActivityWithSlide()

fun finishActivityBottom(activity: Activity) = activity.finishActivityBottom()

fun openPdf(activity: Activity, file: File?) = activity.openPdf(file)

fun changeActivityWithSlide(activity: Activity, intent: Intent, isStart: Boolean) =
        activity.changeActivityWithSlide(intent, isStart)

fun changeActivityForResultWithSlide(activity: Activity, intent: Intent, requestCode: Int, isStart: Boolean) =
        activity.changeActivityForResultWithSlide(intent, requestCode, isStart)

fun changeActivityFromBottomToUp(activity: Activity, intent: Intent, isStart: Boolean) =
        activity.changeActivityFromBottomToUp(intent, isStart)

fun changeActivityFromBottomToUp(activity: Activity, cls: Class<*>, bundle: Bundle, isStart: Boolean) =
        activity.changeActivityFromBottomToUp(cls, bundle, isStart)

fun getDynamicShow(context: Context, duration: Long): DynamicConfig = context.getDynamicShow(duration)
