/*
 * Shows the user's wallet and sends them to the add-cash, transaction-history, withdraw and verify
 * screens. onViewCreated loads the tooltip typeface and then wires the click and refresh
 * listeners. onResume shows the balance cached on the current user. Pulling down calls
 * getWalletInfo, which fetches the wallet amounts, fills the text fields, saves the new balance
 * back to the stored user, and sets the withdraw card's visibility and the withdraw button's
 * label. That label later decides which screen the button opens.
 */
package com.norvirex.heroeseleven.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norvirex.android.tooltip.Tooltip
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityAddCashKt
import com.norvirex.heroeseleven.activity.ActivityTransactionHistoryKt
import com.norvirex.heroeseleven.activity.VerifyAccountActivityKt
import com.norvirex.heroeseleven.activity.WithdrawCashActivityKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.changeActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.fragment_my_wallet.view.*

class MyWalletFragmentKt :Fragment(), Tooltip.Callback{

    // Stays null until initData runs in onViewCreated. Every tooltip built by showToolTip uses it
    // as its typeface.
    private var tfRegular: Typeface? = null

    // Request codes passed when screens are opened for a result. REQUEST_VERIFY_ACCOUNT is sent by
    // both the withdraw and the verify launches.
    companion object {
            val REQUEST_ADD_CASH = 1
            val REQUEST_VERIFY_ACCOUNT = 2
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_wallet, container, false)
    }

    // initData runs before the listeners are bound, so the typeface is already set when the first
    // tooltip can be tapped.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        bindWidgetEventHandler()
    }

    // Guests keep whatever balance text the view already holds. Other users see the cached
    // balance, which getWalletInfo updates, so coming back from another screen shows the last
    // saved figure without a request.
    override fun onResume() {
        super.onResume()
        if(!NorviRex.getApp().isGuestUser)
        requireView().tvTotalBalance.text = getString(R.string.rupee) + NorviRex.getApp().currentUser.balance
    }

    private fun bindWidgetEventHandler() {
        requireView().btnAddCash.setOnClickListener {
            val intent = Intent(activity, ActivityAddCashKt::class.java)
            activity?.changeActivityForResultWithSlide(intent, REQUEST_ADD_CASH, true)
        }
        requireView().btnView.setOnClickListener {
            activity?.changeActivityWithSlide(ActivityTransactionHistoryKt::class.java, true)

        }

        requireView().btnWithdraw.setOnClickListener {
            // The button's own label chooses the screen. getWalletInfo sets it to the withdraw
            // string when is_user_profile_verified is 1, and that opens WithdrawCashActivityKt.
            // Any other label, such as the verify string, opens VerifyAccountActivityKt.
            if (requireView().btnWithdraw.text.toString() == getString(R.string.withdraw)) {
                val intent = Intent(activity, WithdrawCashActivityKt::class.java)
                activity?.changeActivityForResultWithSlide(intent, REQUEST_VERIFY_ACCOUNT, true)
            } else {
                val intent = Intent(activity, VerifyAccountActivityKt::class.java)
                activity?.changeActivityForResultWithSlide(intent, REQUEST_VERIFY_ACCOUNT, true)
            }
        }

        // Each of the three info labels opens a tooltip under itself and passes 0 as the auto-hide
        // duration.
        requireView().tvAmountAddedText.setOnClickListener {
            showToolTip(
                requireView().tvAmountAddedText,
                getString(R.string.amount_added_info),
                0
            )
        }

        requireView().tvWinningsText.setOnClickListener {
            showToolTip(
                requireView().tvWinningsText,
                getString(R.string.winnings_info),
                0
            )
        }

        requireView().tvCashBonusText.setOnClickListener {
            showToolTip(
                requireView().tvCashBonusText,
                getString(R.string.case_bonus_info),
                0
            )
        }

        // Pulling down reloads the wallet through getWalletInfo, which stops the spinner once the
        // response arrives.
        requireView().swipeLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            getWalletInfo()
        })
        requireView().swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green_background_color, R.color.orange_dark, R.color.blue)
    }

    private fun initData() {
        tfRegular = Typeface.createFromAsset(
            activity?.assets,
            getString(R.string.font_roboto_regular)
        )
    }

    // Builds a tooltip anchored below the given view that closes on a touch anywhere and fits
    // inside the screen. It reports to this fragment, whose tooltip callback methods are all
    // empty.
    fun showToolTip(view: View, msg: String, autoHideDuration: Long) {

        val tooltip = Tooltip.make(
            activity,
            Tooltip.Builder(101)
                .withStyleId(R.style.ToolTipLayout)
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
        tooltip.show()

    }

    override fun onTooltipFailed(view: Tooltip.TooltipView?) {

    }

    override fun onTooltipHidden(view: Tooltip.TooltipView?) {

    }

    override fun onTooltipShown(view: Tooltip.TooltipView?) {
    }

    override fun onTooltipClose(
        view: Tooltip.TooltipView?,
        fromUser: Boolean,
        containsTouch: Boolean
    ) {
    }


    // Shows a progress dialog, then queues the wallet request with the device id and access token
    // under the tag "getWalletInfo". The dialog is hidden on every path: after detaching, on
    // error, and on success.
    fun getWalletInfo() {
        val dialog = Utils.showProgress(activity, true)
        val call = NorviRex.apiClient.getWalletInfo(
            Utils.udid(activity),
            NorviRex.getApp().accessToken
        )
        ApiCallManager.enqueue("getWalletInfo", call, object : CallbackAdapter() {
            override fun onApiResponse(errorResponse: ErrorResponse?, response: BaseResponse?) {
                // The request can finish after the fragment is detached, and requireView() would
                // then throw, so only the progress dialog is hidden before returning.
                if (!isAdded) {
                    Utils.hideProgress(dialog)
                    return
                }

                // Cleared before the error check, so the refresh spinner stops whether the request
                // failed or succeeded.
                requireView().swipeLayout.isRefreshing = false

                if (errorResponse == null) {
                    response?.jsonObject?.let {
                        Logger.d("getWalletInfo $it")
                        requireView().tvTotalBalance.text = getString(R.string.rupee) + it.optString("balance")
                        requireView().tvDepositCash.text = getString(R.string.rupee) + it.optString("amount_deposited")
                        requireView().tvWinningCash.text = getString(R.string.rupee) + it.optString("amount_winning")
                        requireView().tvCashBonus.text = getString(R.string.rupee) + it.optString("bonus_amount")
                        requireView().tvWinningCashNote.text = "Winning Cash " + getString(R.string.rupee) + it.optString("amount_winning")

                        // Writes the fetched balance into the current user and saves it through
                        // loginUser, so a later onResume shows this value.
                        var user = NorviRex.getApp().currentUser
                        user.balance = it.optDouble("balance")
                        NorviRex.getApp().loginUser(user.toJson())


                        // The withdraw card is shown only when the flag equals 1. Any other value
                        // hides it.
                        requireView().cardWithdrawCash.visibility =
                            if (it.optInt("is_withdrawal_option_enable") == 1) View.VISIBLE else View.GONE
                        requireView().btnWithdraw.text =
                            if (it.optInt("is_user_profile_verified") == 1) {
                                getString(R.string.withdraw)
                            } else {
                                getString(R.string.verify)
                            }
                    }
                } else {
                    // On error the dialog is hidden and the message goes to the bottom error bar.
                    // The early return skips the final hideProgress call.
                    Utils.hideProgress(dialog)
                    Logger.d("getWalletInfo err $errorResponse")

                    activity?.showBottomErrorBar(
                        errorResponse.message
                    )

                    return
                }
                // Also reached when the response or its jsonObject is null. In that case the
                // fields keep their previous values.
                Utils.hideProgress(dialog)
            }
        })
    }
}
