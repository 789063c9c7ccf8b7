/*
 * Shows the support contact options from the app configuration and opens the matching app when one
 * is tapped. initData hides each icon whose value is null or empty. If the whole config is null,
 * the layout's default visibility stays. The click handlers read the config again at tap time, so
 * the call and email handlers do nothing if the value has become null. Calls open the dialer,
 * email opens a chooser, and WhatsApp goes through a shared Utils helper.
 */
package com.norvirex.heroeseleven.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.app.ShareCompat

import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.Utils
import kotlinx.android.synthetic.main.contact_us_activity.*

class ContactUsActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contact_us_activity)
        initData()
        bindWidgetEventHandler()
    }

    private fun initData() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        val appConfig = NorviRex.getApp().appConfig
        if (appConfig != null) {
            imgWhatsApp.visibility = if (appConfig.whatsAppNumber.isNullOrEmpty()) View.GONE else View.VISIBLE
            imgCall.visibility = if (appConfig.contactNumber.isNullOrEmpty()) View.GONE else View.VISIBLE
            imgEmail.visibility = if (appConfig.email.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        title = getString(R.string.contact_us)
    }


    private fun bindWidgetEventHandler() {
        imgCall.setOnClickListener {
            // The number is only used if the config and the number are both non-null at click
            // time.
            NorviRex.getApp().appConfig?.contactNumber?.let {
                performCallAction(it)
            }
        }
        imgEmail.setOnClickListener {
           NorviRex.getApp().appConfig?.email?.let { it1 -> performEmailAction(it1) }
        }
        imgWhatsApp.setOnClickListener {
            // The number is passed on even when it is null. Handling that case is left to the
            // helper.
            Utils.startShareWhatsAppStatus(this, "", NorviRex.getApp().appConfig?.whatsAppNumber)
        }
    }

    private fun performCallAction(contactNumber: String) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, so the call-phone
            // permission is not needed.
            val callIntent = Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:$contactNumber")
            )
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(callIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showToast(this, getString(R.string.error_device_not_supported), Toast.LENGTH_LONG, true)
        }
    }

    private fun performEmailAction(emailId: String) {
        try {
            ShareCompat.IntentBuilder.from(this)
                .setType("message/rfc822")
                .addEmailTo(emailId)
                .setSubject("")
                .setText("")
                .setChooserTitle("Email")
                .startChooser()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finishActivityWithSlide(this)
    }
}
