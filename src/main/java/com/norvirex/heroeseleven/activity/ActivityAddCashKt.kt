package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.PaymentRequestDetails
import com.norvirex.heroeseleven.util.AppConstants
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar

import kotlin.math.ceil

import kotlinx.android.synthetic.main.activity_add_cash.*

/**
 * Add-cash step in front of the payment screen: the user enters an amount (prefilled with the
 * "defaultAmount" a low-balance join still needs), MakePaymentActivityKt collects it, and a paid
 * amount closes this screen with RESULT_OK so the caller reloads the wallet or reopens the join.
 */
class ActivityAddCashKt : BaseActivity() {
    private val REQUEST_MAKE_PAYMENT = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cash)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Add Cash"
        initData()

        btnAddCash.setOnClickListener {
            Utils.hideKeyboard(this, edtAmount)
            if (validate()) {
                makePayment()
            }
        }
    }

    private fun initData() {
        if (!NorviRex.getApp().isGuestUser) {
            // Guests see no balance; currentUser is read only for a signed-in user, since it is
            // null otherwise.
            tvCurrentBalance.text = getString(R.string.rupee) + NorviRex.getApp().currentUser.balance
        }
        if (intent != null && intent.hasExtra(AppConstants.EXTRA_DEFAULT_AMOUNT)) {
            // Rounded up to whole rupees so the added cash covers the missing amount, e.g. 12.5 gives 13.
            val defaultAmount = intent.getDoubleExtra(AppConstants.EXTRA_DEFAULT_AMOUNT, 0.0)
            // A zero or negative amount, and a missing extra read as 0.0, leave the field empty.
            if (defaultAmount > 0) {
                edtAmount.setText(ceil(defaultAmount).toInt().toString())
                // The cursor goes to the end so the user can edit the prefilled amount straight
                // away.
                edtAmount.setSelection(edtAmount.text.toString().length)
            }
        }
    }

    private fun validate(): Boolean {
        val amount = edtAmount.text.toString().trim()
        if (Utils.isEmptyString(amount)) {
            showBottomErrorBar(getString(R.string.msg_enter_amount))
            return false
        } else if ((amount.toIntOrNull() ?: 0) < 1) {
            showBottomErrorBar(getString(R.string.msg_enter_valid_amount))
            return false
        }
        return true
    }

    /**
     * MakePaymentActivityKt only pays for "ADD_CASH" requests; price is the whole-rupee amount typed.
     */
    private fun makePayment() {
        val paymentRequestDetails = PaymentRequestDetails()
        paymentRequestDetails.title = "Add Cash"
        paymentRequestDetails.paymentFor = AppConstants.ADD_CASH
        // toInt cannot fail here because validate already parsed the same text. The round trip
        // drops leading zeros, so "007" is sent as "7".
        paymentRequestDetails.price = edtAmount.text.toString().trim().toInt().toString()

        val intent = Intent(this, MakePaymentActivityKt::class.java)
        intent.putExtra("extra_payment_details", paymentRequestDetails)
        changeActivityForResultWithSlide(intent, REQUEST_MAKE_PAYMENT, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // MakePaymentActivityKt finishes itself with a bare RESULT_OK only when the payment went
        // through; leaving it by Back after a failed try also gives RESULT_OK, but with an empty
        // Intent, and then the user stays here to try again.
        if (requestCode == REQUEST_MAKE_PAYMENT && resultCode == Activity.RESULT_OK && data == null) {
            setResult(Activity.RESULT_OK)
            finishActivityWithSlide()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Leaving by Back sets no result, so the caller receives RESULT_CANCELED and reloads
        // nothing.
        Utils.hideSoftKeyboard(this)
        finishActivityWithSlide()
    }
}
