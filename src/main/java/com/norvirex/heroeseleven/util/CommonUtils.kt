/*
 * Extension helpers that pair activity navigation with transition animations, show severity-styled
 * message bars and toasts, open a local PDF in an external viewer, and pick a countdown layout
 * from a remaining time. Every start or finish helper first calls startActivity,
 * startActivityForResult or finish, then one of the two animation helpers. The bar helpers differ
 * only in the arguments they fix before delegating to Utils.showSnackBar: severity type, title,
 * duration and optional action buttons.
 */
package com.norvirex.heroeseleven.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.FileProvider
import cn.iwgang.countdownview.DynamicConfig
import com.norvirex.android.flashbar.Flashbar
import com.norvirex.heroeseleven.R
import com.orhanobut.logger.Logger
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Builds an explicit intent for cls with no extras; isStart picks the forward or backward slide
 * pair.
 */
fun Activity.changeActivityWithSlide(cls: Class<*>, isStart: Boolean) {
    startActivity(Intent(this, cls))
    activityChangeAnimationSlide(isStart)
}

fun Activity.changeActivityWithSlide(intent: Intent, isStart: Boolean) {
    startActivity(intent)
    activityChangeAnimationSlide(isStart)
}

/**
 * The result for requestCode comes back to this activity's onActivityResult; the slide is applied
 * as for a plain start.
 */
fun Activity.changeActivityForResultWithSlide(intent: Intent, requestCode: Int, isStart: Boolean) {
    startActivityForResult(intent, requestCode)
    activityChangeAnimationSlide(isStart)
}

/**
 * overridePendingTransition only affects the transition begun by the immediately preceding
 * startActivity or finish, so every helper calls this right after that call, never before it.
 */
fun Activity.activityChangeAnimationSlide(isStart: Boolean) {
    if (isStart)
        overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out)
    else
        overridePendingTransition(R.anim.activity_end_in, R.anim.activity_end_out)
}

/**
 * isStart true uses slide_up for the entering screen and hold for the leaving one; false uses hold
 * for the entering screen and slide_down for the leaving one.
 */
fun Activity.activityChangeAnimationBottom(isStart: Boolean) {
    if (isStart)
        overridePendingTransition(R.anim.slide_up, R.anim.hold)
    else
        overridePendingTransition(R.anim.hold, R.anim.slide_down)
}

/**
 * The bundle's extras are copied into the intent before starting, so the target reads them from
 * its own intent.
 */
fun Activity.changeActivityWithSlide(cls: Class<*>, bundle: Bundle, isStart: Boolean) {
    val intent = Intent(this, cls)
    intent.putExtras(bundle)
    startActivity(intent)
    activityChangeAnimationSlide(isStart)
}

fun Activity.changeActivityFromBottomToUp(intent: Intent, isStart: Boolean) {
    startActivity(intent)
    activityChangeAnimationBottom(isStart)
}
fun Activity.changeActivityFromBottomToUp(cls: Class<*>, isStart: Boolean) {
    startActivity(Intent(this, cls))
    activityChangeAnimationBottom(isStart)
}
fun Activity.changeActivityFromBottomToUp(cls: Class<*>, bundle: Bundle, isStart: Boolean) {
    val intent = Intent(this, cls)
    intent.putExtras(bundle)
    startActivity(intent)
    activityChangeAnimationBottom(isStart)
}

/**
 * Finishing always uses the isStart false pair, the reverse of the forward slide used when a
 * screen is opened with isStart true.
 */
fun Activity.finishActivityWithSlide() {
    finish()
    activityChangeAnimationSlide(false)
}

fun Activity.finishActivityBottom() {
    finish()
    activityChangeAnimationBottom(false)
}
/**
 * The type after the message picks the bar style: AppConstants.TOAST_WARNING, TOAST_ERROR or TOAST_SUCCESS;
 * 4000 ms is the default display time.
 */
fun Activity?.showBottomWarningBar(message: String) {
    // The receiver is nullable and is forwarded to Utils.showSnackBar unchanged; empty strings and
    // null listeners fill the title and action slots this variant leaves unused.
    Utils.showSnackBar(
        this,
        Flashbar.Gravity.BOTTOM,
        4000,
        "",
        message,
        AppConstants.TOAST_WARNING,
        true,
        "",
        null,
        "",
        null
    )
}

/**
 * Same as the message-only warning bar, but the caller sets the display time instead of the fixed
 * 4000.
 */
fun Activity?.showBottomWarningBar(message: String, duration : Long) {
    Utils.showSnackBar(
        this,
        Flashbar.Gravity.BOTTOM,
        duration,
        "",
        message,
        AppConstants.TOAST_WARNING,
        true,
        "",
        null,
        "",
        null
    )
}

fun Activity?.showBottomWarningBar(title: String, message: String) {
    Utils.showSnackBar(
        this,
        Flashbar.Gravity.BOTTOM,
        4000,
        title,
        message,
        AppConstants.TOAST_WARNING,
        true,
        "",
        null,
        "",
        null
    )
}
/**
 * Unlike the message variants, this passes 0 rather than 4000 as the duration and fills both
 * action slots; the receiver is non-null, so it cannot be called on a missing activity.
 */
fun Activity.showBottomWarningBar(title: String, message: String, positive: String, positiveListener: Flashbar.OnActionTapListener, negative: String, negativeListener: Flashbar.OnActionTapListener) {
    Utils.showSnackBar(
        this,
        Flashbar.Gravity.BOTTOM,
        0,
        title,
        message,
        AppConstants.TOAST_WARNING,
        true,
        positive,
                positiveListener,
                negative,
                negativeListener
    )
}
/**
 * Single-action form: only the positive label and listener are set, and the negative slot gets an
 * empty label and a null listener.
 */
fun Activity.showBottomWarningBar(title: String, message: String, positive: String, positiveListener: Flashbar.OnActionTapListener) {
    Utils.showSnackBar(
            this,
            Flashbar.Gravity.BOTTOM,
            0,
            title,
            message,
            AppConstants.TOAST_WARNING,
            true,
            positive,
            positiveListener,
            "",
            null
    )
}
/**
 * Error bars match the warning ones argument for argument; only the type becomes
 * AppConstants.TOAST_ERROR.
 */
fun Activity?.showBottomErrorBar(message: String) {
    Utils.showSnackBar(
        this,
        Flashbar.Gravity.BOTTOM,
        4000,
        "",
        message,
        AppConstants.TOAST_ERROR,
        true,
        "",
        null,
        "",
        null
    )
}

fun Activity?.showBottomErrorBar(title: String, message: String) {
    Utils.showSnackBar(
        this,
        Flashbar.Gravity.BOTTOM,
        4000,
        title,
        message,
        AppConstants.TOAST_ERROR,
        true,
        "",
        null,
        "",
        null
    )
}

fun Activity?.showBottomErrorBar(message: String, duration: Long) {
    Utils.showSnackBar(
        this,
        Flashbar.Gravity.BOTTOM,
        duration,
        "",
        message,
        AppConstants.TOAST_ERROR,
        true,
        "",
        null,
        "",
        null
    )
}


/**
 * Same layout with type AppConstants.TOAST_SUCCESS.
 */
fun Activity?.showBottomSuccessBar(message: String) {
    Utils.showSnackBar(
        this,
        Flashbar.Gravity.BOTTOM,
        4000,
        "",
        message,
        AppConstants.TOAST_SUCCESS,
        true,
        "",
        null,
        "",
        null
    )
}

fun Activity?.showBottomSuccessBar(title: String, message: String) {
    Utils.showSnackBar(
        this,
        Flashbar.Gravity.BOTTOM,
        4000,
        title,
        message,
        AppConstants.TOAST_SUCCESS,
        true,
        "",
        null,
        "",
        null
    )
}

/**
 * Shown as a long toast through Utils.showToast rather than as a bar.
 */
fun Activity?.showErrorToast(message: String) {
    Utils.showToast(this, message, Toast.LENGTH_LONG, false)

}
fun Activity.openPdf(file: File?) {

    // A null file returns with no feedback, while a non-null but missing file shows an error bar.
    if (file == null) {
        return
    }

    if (file.exists()) {
        val intent = Intent(Intent.ACTION_VIEW)

        // The authority must match a FileProvider declared in the app manifest, and the file must
        // lie under a path that provider exposes.
        val fileUri = FileProvider.getUriForFile(this, "com.norvirex.heroeseleven.provider", file)

        intent.setDataAndType(fileUri, "application/pdf")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Without this grant the viewer app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // If no installed app handles application/pdf, startActivity throws and the catch shows an
        // error bar instead.
        try {
            startActivity(intent)

        } catch (e: Exception) {
           showBottomErrorBar("excep")
        }
    } else {
        showBottomErrorBar("erroe")
    }
}

fun Context.getDynamicShow(duration: Long): DynamicConfig {


    // toHours truncates, so 24 h 59 min gives 24 and falls into the third branch, not the second.
    val hours = TimeUnit.MILLISECONDS.toHours(duration)
    Logger.d("hourrs --- $hours")
    // More than 48 whole hours shows days only, so 50 h is shown as 2 with the suffix days.
    return if (hours > 48) {
        DynamicConfig.Builder()
            .setSuffixDay("days")
            .setConvertDaysToHours(false)
            .setSuffixGravity(0)
            .setShowDay(true)
            .setShowHour(false)
            .setShowMinute(false)
            .setShowSecond(false)
            .setShowMillisecond(false).build()
    } else if (hours > 24) {
        // 25 to 48 whole hours folds days into hours and shows only the hour field, so 30 h is
        // shown as 30h.
        DynamicConfig.Builder()
            .setSuffixHour("h")
            .setConvertDaysToHours(true)
            .setSuffixGravity(2)
            .setShowDay(false)
            .setShowHour(true)
            .setShowMinute(false)
            .setShowSecond(false)
            .setShowMillisecond(false).build()
    } else if(hours >= 1) {
        // 1 to 24 whole hours shows hours and minutes, so 5,400,000 ms (1 h 30 min) is shown as 1h
        // and 30m.
        DynamicConfig.Builder()
            .setSuffixHour("h")
            .setSuffixMinute("m")
            .setConvertDaysToHours(true)
            .setSuffixGravity(2)
            .setShowDay(false)
            .setShowHour(true)
            .setShowMinute(true)
            .setShowSecond(false)
            .setShowMillisecond(false).build()
    } else {
        // Under one whole hour, including zero or negative durations, shows minutes and seconds,
        // so 754,000 ms is shown as 12m and 34s left.
        DynamicConfig.Builder()
            .setSuffixMinute("m")
            .setSuffixSecond("s left")
            .setConvertDaysToHours(true)
            .setSuffixGravity(2)
            .setShowDay(false)
            .setShowHour(false)
            .setShowMinute(true)
            .setShowSecond(true)
            .setShowMillisecond(false).build()
    }
}
