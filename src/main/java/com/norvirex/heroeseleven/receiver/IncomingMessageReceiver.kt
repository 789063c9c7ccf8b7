/*
 * Reacts to SMS Retriever broadcasts. On a success status it takes the first run of
 * VerificationActivity.OTP_LENGTH digits from the message and passes it to the current
 * VerificationActivity through recivedSms, or passes an empty string if there is no such run.
 * Other actions, a missing status, a timeout or any other status code do nothing.
 */
package com.norvirex.heroeseleven.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norvirex.heroeseleven.login.VerificationActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.orhanobut.logger.Logger
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Broadcast receiver for SMS retriever messages, which carry the OTP.
 */
class IncomingMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status?
            Logger.d("IncomingMessageReceiver retriever ${status?.statusCode}")

            when (status?.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get SMS message contents
                    val message = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    // Extract the five digit code from the message and hand it to the verification screen.
                    val matcher: Matcher = Pattern.compile("(\\d{${VerificationActivity.OTP_LENGTH}})").matcher(message)
                    val otp: String = if( matcher.find()) {
                        println(matcher.group(1))
                        matcher.group(1)
                    } else {
                        ""
                    }
                    Logger.d("IncomingMessageReceiver retriever message : $otp")
                    println("message : $otp")
                    // If instance() returns null, the extracted code is not delivered anywhere.
                    VerificationActivity.instance()?.recivedSms(otp)
                }
                CommonStatusCodes.TIMEOUT -> {
                }
            }
        }
    }
}
