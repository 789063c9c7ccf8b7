/*
 * Lets the user withdraw winnings to a linked bank account. On creation it fills the amount from
 * an optional "defaultAmount" extra and loads the balance, bank details and limits into
 * jsonObject. The primary button checks the typed amount against those limits, asks for
 * confirmation and then posts the withdrawal, which closes the screen with RESULT_OK. A
 * change-bank flow opens account verification and closes this screen when that succeeds. Both
 * network calls are tagged so onStop can cancel them.
 */
package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.fragment.MyWalletFragmentKt
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_withdraw_cash.*

import org.json.JSONObject

class WithdrawCashActivityKt : BaseActivity() {
    private val REQUEST_ADD_CASH = 1
    /**
     * Null until getWithdrawalScreenData succeeds. validate falls back to limits of 100 and 10000
     * while it is null.
     */
    var jsonObject: JSONObject? = null
    var matchInfo: MatchInfo? = null
    var contestData: ContestData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_cash)
        initData()
        bindWidgetEventHandler()

        getWithdrawalScreenData()
    }

    private fun bindWidgetEventHandler() {
        btnPrimary.setOnClickListener {
            // The confirmation dialog opens only after every check in validate passes.
            if (validate()) {
                showWithdrawConfirmation()
            }
        }

        btnChangeBank.setOnClickListener {
            // The extraIsChangeBank flag opens verification in change-bank mode, and its result
            // comes back through onActivityResult.
            val intent = Intent(this, VerifyAccountActivityKt::class.java)
            intent.putExtra("extraIsChangeBank", true)
            changeActivityForResultWithSlide(
                this,
                intent,
                MyWalletFragmentKt.REQUEST_VERIFY_ACCOUNT,
                true
            )
        }
    }

    private fun showWithdrawConfirmation() {
        Utils.showAlert(this, getString(R.string.confirmation), getString(R.string.withdraw_confirmation, edtCashAmount.text.toString()), getString(R.string.yes_withdraw), getString(R.string.not_now),
                DialogInterface.OnClickListener { dialogInterface, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            dialogInterface.dismiss()
                            withDrawMoney()
                        }
                        DialogInterface.BUTTON_NEGATIVE -> dialogInterface.dismiss()
                    }
                }, true)
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own error bar. Text that
     * does not parse as an Int counts as 0, so "abc" or "12.5" fails the "< 1" check. With
     * lower_limit 100, typing "50" fails the minimum check. When jsonObject is loaded but lacks a
     * limit key, optInt gives 0 for it.
     */
    private fun validate(): Boolean {
        if (!Utils.hasText(edtCashAmount)) {
            showBottomErrorBar(
                this,
                getString(R.string.msg_enter_amount)
            )
            return false
        } else if ((edtCashAmount.text.toString().toIntOrNull() ?: 0) < 1) {
            showBottomErrorBar(
                this,
                getString(R.string.msg_enter_valid_amount)
            )
            return false
        } else if ((edtCashAmount.text.toString().toIntOrNull() ?: 0) < (jsonObject?.optInt("lower_limit") ?: 100)) {
            showBottomErrorBar(this, getString(R.string.withdraw_min_limit, jsonObject?.optString("lower_limit") ?: "100"))
            return false
        } else if ((edtCashAmount.text.toString().toIntOrNull() ?: 0) > (jsonObject?.optInt("upper_limit") ?: 10000)) {
            showBottomErrorBar(this, getString(R.string.withdraw_max_limit, jsonObject?.optString("upper_limit") ?: "10000"))
            return false
        }
        return true
    }

    private fun initData() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.withdraw_cash)

        if (intent != null && intent.hasExtra("defaultAmount")) {
            // The double is rounded to a whole number, so 149.5 becomes "150".
            edtCashAmount.setText(intent.extras?.getDouble("defaultAmount", 0.0)?.roundToInt().toString())
        }
    }

    private fun getWithdrawalScreenData() {
        // The progress dialog is hidden on the error path and again after a response is handled.
        val dialog = Utils.showProgress(this, true)

        ApiCallManager.enqueue("getWithdrawalScreenData", NorviRex.apiClient.getWithdrawalScreenData(Utils.udid(this), NorviRex.getApp().accessToken), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("getWithdrawalScreenData err $err")
                    showBottomErrorBar(this@WithdrawCashActivityKt, err.message)
                    return
                }

                // The fields are filled only when the response carries a JSON body. Otherwise
                // jsonObject stays null and validate uses its fallback limits.
                jsonObject = response?.jsonObject

                if (jsonObject != null) {
                    Logger.d("getWithdrawalScreenData $jsonObject")

                    tvTotalBalance.text = "${getString(R.string.rupee)}${jsonObject?.optString("winning_amount")}"
                    tvBankName.text = "${jsonObject?.optString("bank_name")}"
                    tvAccountNumber.text = "A/C  ${jsonObject?.optString("bank_account_number")}"
                    tvMinMaxNote.text = getString(R.string.withdraw_limit_note, "${jsonObject?.optString("lower_limit")}", "${jsonObject?.optString("upper_limit") ?: ""}")
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    private fun withDrawMoney() {
        // The amount is sent as the string typed by the user.
        val requestBody = JsonObject()
        requestBody.addProperty("amount", edtCashAmount.text.toString())
        Logger.d("request $requestBody")

        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("withDrawMoney", NorviRex.apiClient.withDrawMoney(Utils.udid(this), NorviRex.getApp().accessToken, requestBody), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("withDrawMoney err $err")
                    showBottomErrorBar(this@WithdrawCashActivityKt, err.message)
                    return
                }

                val responseJson = response?.jsonObject

                // The screen closes only when the response carries a body. Otherwise the dialog is
                // hidden and the user stays on the form with no message.
                if (responseJson != null) {
                    Logger.d("withDrawMoney $responseJson")

                    setResult(RESULT_OK)
                    finish()
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    override fun onStop() {
        // These tags match those passed to enqueue, so neither callback runs against this screen
        // after it stops.
        ApiCallManager.cancelCall("getWithdrawalScreenData")
        ApiCallManager.cancelCall("withDrawMoney")
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Routes the toolbar up arrow through onBackPressed so it gets the same slide-out
            // animation.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes the activity, and then the slide transition is applied.
        super.onBackPressed()
        finishActivityWithSlide(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result of the change-bank verification, started under REQUEST_VERIFY_ACCOUNT,
        // closes this screen and forwards RESULT_OK. Other request codes pass through to the
        // superclass only.
        if (resultCode == Activity.RESULT_OK && requestCode == MyWalletFragmentKt.REQUEST_VERIFY_ACCOUNT) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
