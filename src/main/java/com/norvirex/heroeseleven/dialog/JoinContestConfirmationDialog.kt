/*
 * Shows a confirmation dialog for joining a contest with the chosen teams. Once the view exists,
 * it asks the server whether the wallet covers the entry for the given team count. It then fills
 * in the wallet balance and the amount to pay, and stores the returned balance on the current
 * user. If the server flags a low balance, the hosting screen is asked to add money and the dialog
 * closes; otherwise the Join button closes it and hands the teams and contest id to the host's
 * joinContest. Only four host activity types are handled, each matched by type.
 */
package com.norvirex.heroeseleven.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityContestDetailsKt
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt
import com.norvirex.heroeseleven.activity.ChoosePrizeDistributionActivityKt
import com.norvirex.heroeseleven.activity.JoinContestViaCodeActivityKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.model.TeamData
import com.norvirex.heroeseleven.model.User
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.orhanobut.logger.Logger

class JoinContestConfirmationDialogKt : DialogFragment() {

    /**
     * Read from the arguments that newInstance sets, so a fragment the system recreates has them
     * too.
     */
    var contestData: ContestData? = null
    /**
     * Its size is sent to the balance check as the team count; null counts as zero.
     */
    var selectedTeams: ArrayList<TeamData>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called here, before the dialog is built, because setStyle only affects dialogs created
        // after it is called.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
        contestData = arguments?.getParcelable("extraContestData")
        selectedTeams = arguments?.getParcelableArrayList("extraSelectedTeams")
    }

    companion object {
        /**
         * Null arguments are stored as they are; onCreate then reads back null, and the balance
         * check falls back to a contest id of -1 and zero teams.
         */
        fun newInstance(
            selectedContestData: ContestData?, selectedTeams: ArrayList<TeamData>?
        ): JoinContestConfirmationDialogKt {
            val joinContestConfirmationDialog = JoinContestConfirmationDialogKt()
            joinContestConfirmationDialog.arguments = Bundle().apply {
                putParcelable("extraContestData", selectedContestData)
                putParcelableArrayList("extraSelectedTeams", selectedTeams)
            }
            return joinContestConfirmationDialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Clears the window's default background so only what the inflated layout draws is
        // visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_confirm_join_contest, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The balance request starts before the buttons get listeners; the amount fields stay
        // unset until its response arrives.
        checkBalanceBeforeJoinContest()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {

        requireView().findViewById<com.norvirex.android.view.TextView>(R.id.tvNotNow)
            .setOnClickListener {
                dialog?.dismiss()
            }

        requireView().findViewById<com.norvirex.android.view.TextView>(R.id.tvJoin)
            .setOnClickListener {
                // Dismissed first; if the host is none of the four screens below, or the contest
                // has no matchContestId, the tap only closes the dialog.
                dialog?.dismiss()
                when (activity) {
                    is ActivityMatchContestKt -> {
                        contestData?.matchContestId?.let {
                            (activity as ActivityMatchContestKt).joinContest(selectedTeams, it)
                        }
                    }
                    is ActivityContestDetailsKt -> {
                        contestData?.matchContestId?.let {
                            (activity as ActivityContestDetailsKt).joinContest(selectedTeams, it)
                        }
                    }
                    is ChoosePrizeDistributionActivityKt -> {
                        contestData?.matchContestId?.let {
                            (activity as ChoosePrizeDistributionActivityKt).joinContest(selectedTeams, it)
                        }
                    }
                    is JoinContestViaCodeActivityKt -> {
                        contestData?.matchContestId?.let {
                            (activity as JoinContestViaCodeActivityKt).joinContest(selectedTeams, it)
                        }
                    }
                }
            }
    }

    private fun checkBalanceBeforeJoinContest() {
        // With no contestData the id sent is -1 and the entry text is "null", since calling
        // toString on a null value yields that string in Kotlin.
        ApiCallManager.enqueue("getTransactionHistory",
            NorviRex.apiClient.checkBalanceBeforeJoinContest(
                Utils.udid(activity),
                NorviRex.getApp().accessToken,
                contestData?.matchContestId ?: -1,
                contestData?.entry.toString(),
                selectedTeams?.size ?: 0
            ), object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    // The reply can arrive after the dialog was dismissed or detached; without
                    // this check, requireView and getString below would throw.
                    if (!isAdded) {
                        return
                    }

                    // On error only a bottom bar is shown on the host; the amount fields stay
                    // unfilled and the dialog stays open.
                    if (err != null) {
                        Logger.d("getTransactionHistory err " + err)
                        activity?.let {
                            showBottomErrorBar(it, err.message!!)
                        }
                        return
                    }
                    val jsonObject = response?.jsonObject
                    if (jsonObject != null) {
                        Logger.d("checkBalanceBeforeJoinContest $jsonObject")
                        // Both amounts are shown as the server sent them, prefixed by the rupee
                        // string, with no local formatting.
                        requireView().findViewById<com.norvirex.android.view.TextView>(R.id.tvWalletBalance).text =
                            getString(R.string.rupee) + jsonObject.optString("wallet_balance")

                        // Copies the returned balance onto the current user and passes its JSON to
                        // loginUser, so the app-wide user carries the new value; optDouble yields
                        // NaN if the key is absent.
                        val currentUser: User = NorviRex.getApp().currentUser
                        currentUser.balance = jsonObject.optDouble("wallet_balance")
                        NorviRex.getApp().loginUser(currentUser.toJson())

                        requireView().findViewById<com.norvirex.android.view.TextView>(R.id.tvToPayAmount).text =
                            getString(R.string.rupee) + jsonObject.optString("entry_fee")

                        // Not enough balance: let the hosting screen offer a top-up
                        if (jsonObject.optInt("is_low_balance") == 1) {

                            // Each host type is matched and cast separately; a host not in this
                            // list gets no top-up request, yet the dialog is still dismissed
                            // below.
                            when (activity) {
                                is ActivityMatchContestKt -> {
                                    (activity as ActivityMatchContestKt).addMoneyToWallet(
                                        jsonObject.optDouble("add_money_amount")
                                    )
                                }
                                is ActivityContestDetailsKt -> {
                                    (activity as ActivityContestDetailsKt).addMoneyToWallet(
                                        jsonObject.optDouble("add_money_amount")
                                    )
                                }
                                is ChoosePrizeDistributionActivityKt -> {
                                    (activity as ChoosePrizeDistributionActivityKt).addMoneyToWallet(
                                        jsonObject.optDouble("add_money_amount")
                                    )
                                }
                                is JoinContestViaCodeActivityKt -> {
                                    (activity as JoinContestViaCodeActivityKt).addMoneyToWallet(
                                        jsonObject.optDouble("add_money_amount")
                                    )
                                }
                            }

                            // Closing here means a user flagged as low on balance cannot reach
                            // Join from this dialog.
                            dismiss()
                        }
                    }
                }
            })
    }


    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host has saved its
     * state does not throw; any other exception is printed and swallowed.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only defers to the default behaviour; no work is tied to stopping.
     */
    override fun onStop() {
        super.onStop()
    }
}
