/*
 * Shows the user's wallet balances in a frameless dialog. onViewCreated loads the regular font,
 * starts the wallet request and binds the two buttons. A progress dialog covers the request until
 * the response arrives. A successful response fills three balance views and writes the new balance
 * into the app's current user. showToolTip uses the font loaded in onViewCreated, and its tooltips
 * report to the empty callback methods here.
 */
package com.norvirex.heroeseleven.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.norvirex.android.tooltip.Tooltip
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityAddCashKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.util.changeActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.orhanobut.logger.Logger

class WalletDialogKt : DialogFragment(), Tooltip.Callback {
    private var tfRegular: Typeface? = null

    companion object {
        fun newInstance(): WalletDialogKt {
            return WalletDialogKt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A transparent window background lets only the inflated layout show, not the default
        // dialog frame behind it.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_wallet_balance, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The font must be loaded before showToolTip runs, because each tooltip reads tfRegular.
        tfRegular = Typeface.createFromAsset(activity?.assets, getString(R.string.font_roboto_regular))
        // The request starts before the buttons are bound, but the progress dialog is already
        // showing while it runs.
        getWalletInfo()
        bindWidgetEventHandler()
    }


    private fun bindWidgetEventHandler() {
        requireView().findViewById<Button>(R.id.btnNotNow).setOnClickListener {
            dialog?.dismiss()
        }
        requireView().findViewById<Button>(R.id.btnAddCash).setOnClickListener {
            // The dialog is dismissed before the add-cash activity starts, so it is not left
            // behind that screen.
            dialog?.dismiss()
            val intent = Intent(activity, ActivityAddCashKt::class.java)
            activity?.changeActivityWithSlide(intent, true)
        }
    }

    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {
        // Each tooltip uses id 101. It closes on any touch, which it consumes, or after
        // autoHideDuration. Its events go to this fragment's callback methods.
        Tooltip.make(
            activity,
            Tooltip.Builder(101)
                .withStyleId(R.style.ToolTipLayoutShop)
                .anchor(view, Tooltip.Gravity.BOTTOM)
                .closePolicy(
                    Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME,
                    autoHideDuration
                )
                .fitToScreen(true)
                .text(msg)
                .withCallback(this)
                .withOverlay(false)
                .withArrow(true)
                .typeface(tfRegular)
                .build()
        )
            .show()
    }

    /**
     * The tooltip callbacks are empty, so closing, failing, hiding or showing a tooltip triggers
     * nothing here.
     */
    override fun onTooltipClose(
        tooltipView: Tooltip.TooltipView?,
        fromUser: Boolean,
        containsTouch: Boolean
    ) {
    }

    override fun onTooltipFailed(tooltipView: Tooltip.TooltipView?) {
    }

    override fun onTooltipHidden(tooltipView: Tooltip.TooltipView?) {
    }

    override fun onTooltipShown(tooltipView: Tooltip.TooltipView?) {
    }

    /**
     * Get wallet info
     * */
    private fun getWalletInfo() {
        // This local dialog is the progress indicator. Inside this method it hides the
        // DialogFragment's own dialog property.
        val dialog = Utils.showProgress(activity, true)

        ApiCallManager.enqueue("getWalletInfo",
            NorviRex.apiClient.getWalletInfo(
                Utils.udid(activity),
                NorviRex.getApp().accessToken
            ),
            object : CallbackAdapter() {

                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // The reply can arrive after the fragment is detached. Returning here keeps
                    // requireView and getString from being called without a host.
                    if (!isAdded) {
                        return
                    }
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("getWalletInfo err $err")
                        activity?.showBottomErrorBar(err.message)
                    } else {
                        // When the response or its jsonObject is null, no view or user is updated,
                        // but the progress is still hidden below.
                        response?.jsonObject?.let {
                            Logger.d("getWalletInfo $it")
                            //update wallet balances
                            requireView().findViewById<TextView>(R.id.tvTotalBalance).text =
                                getString(R.string.rupee) + it.optString("balance")
                            requireView().findViewById<TextView>(R.id.tvDepositCash).text =
                                getString(R.string.rupee) + it.optString("amount_deposited")
                            requireView().findViewById<TextView>(R.id.tvWinningCash).text =
                                getString(R.string.rupee) + it.optString("amount_winning")

                            //set new balance

                            val user = NorviRex.getApp().currentUser
                            // optDouble returns NaN when "balance" is missing or not numeric, and
                            // that NaN is stored on the user.
                            user.balance =
                                it.optDouble("balance")
                            // The updated user is turned into JSON and passed to loginUser, so the
                            // app's current user holds the new balance.
                            NorviRex.getApp().loginUser(user.toJson())
                        }
                        // Progress is hidden on success here, and on error in the branch above.
                        Utils.hideProgress(dialog)
                    }
                }

            })
    }

    override fun show(manager: androidx.fragment.app.FragmentManager, tag: String?) {
        try {
            val ft: androidx.fragment.app.FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            // commitAllowingStateLoss lets the dialog be added even after the host's state is
            // saved. Any exception is printed, not thrown to the caller.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
