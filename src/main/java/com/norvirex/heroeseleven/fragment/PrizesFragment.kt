/*
 * Shows a contest's prize rows in a RecyclerView, reusing a contest-list layout and hiding its
 * header, bottom bar and pull-to-refresh. newInstance stores the prizes both in a field and in the
 * arguments. initData, run from onViewCreated before the switch observer is attached, prefers the
 * copy in the arguments. Toggling the current-price-pool switch either fetches revised prizes from
 * the server or restores the original list and prize-pool text. The host must be
 * ActivityContestDetailsKt, since the code casts to it for contestId, matchInfo, contestData and
 * the views it writes into.
 */
package com.norvirex.heroeseleven.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityContestDetailsKt
import com.norvirex.heroeseleven.adapter.PrizesListAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.model.ContestPriceModel
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.rm.rmswitch.RMSwitch
import kotlinx.android.synthetic.main.fragment_contests_list.*
import kotlinx.android.synthetic.main.fragment_contests_list.view.*

/**
 * Displays the prize breakdown of a contest
 */

class PrizesFragmentKt : Fragment() {

    // Must be non-null by the time initData runs, because both initData and onPricePoolChange
    // dereference it with !!.
    var contestPriceList: ArrayList<ContestPriceModel>? = arrayListOf<ContestPriceModel>()
    // A new adapter is built and swapped in each time the shown list changes, rather than updating
    // this one in place.
    var prizesListAdapterKt: PrizesListAdapterKt? = null

    companion object {
        /**
         * The list is kept in the arguments too, so a fragment the system re-creates shows the
         * same prizes.
         */
        fun newInstance(contestPrices: ArrayList<ContestPriceModel>?): PrizesFragmentKt {
            val fragment = PrizesFragmentKt()
            fragment.contestPriceList = contestPrices
            // The key must match the one read back in initData.
            fragment.arguments = Bundle().apply { putParcelableArrayList("extraContestPrices", contestPrices) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contests_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData installs the layout manager and first adapter before the switch observer
        // exists, so a switch change can only ever replace an adapter that is already set.
        initData()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
            }

        })

        // Keep the activity's switch in sync with the one in this fragment
        (requireView().cbCurrentPricePool).addSwitchObserver { _, isChecked ->
            onPricePoolChange(isChecked)
            (activity as ActivityContestDetailsKt).findViewById<RMSwitch>(R.id.cbCurrentPrice).isChecked = isChecked
        }

    }

    // When the switch is checked, the prizes come from a network fetch. When it is unchecked, they
    // come from contestData.prizePool and contestPriceList. The fetch never writes into
    // contestPriceList, so switching back off always restores the original prizes.
    fun onPricePoolChange(isChecked: Boolean) {
        if (isChecked) {
            getRevisePrizePool()
        } else {
            (activity as ActivityContestDetailsKt).findViewById<TextView>(R.id.tvPricePool).text = (activity as ActivityContestDetailsKt).contestData?.prizePool

            prizesListAdapterKt = PrizesListAdapterKt(R.layout.raw_prizes_list_item, contestPriceList!!, false)
            requireView().recyclerView.adapter = prizesListAdapterKt
        }
    }

    private fun initData() {
        // The arguments take precedence. The field value is only the fallback when the arguments
        // lack this key or hold null.
        contestPriceList = arguments?.getParcelableArrayList("extraContestPrices") ?: contestPriceList

        requireView().lnrHeader.visibility = View.GONE
        requireView().layBottom.visibility = View.GONE
        requireView().lnrWinningPriceHeader.visibility = View.VISIBLE

        // The switch row is shown only when matchType, lowercased, equals "2". A null matchInfo or
        // matchType makes the chain null, so equals returns false and the row stays hidden.
        requireView().lnrCurrentPricePool.visibility = if ((activity as ActivityContestDetailsKt).matchInfo?.matchType?.toLowerCase().equals("2")) {
            View.VISIBLE
        } else {
            View.GONE
        }

        requireView().recyclerView.setLayoutManager(LinearLayoutManager(activity, RecyclerView.VERTICAL, false))
        requireView().recyclerView.setPadding(0, 0, 0, 0)
        // This replaces the swipe layout's own params with WRAP_CONTENT in both directions and
        // zero margins.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, 0)
        requireView().swipeLayout.layoutParams = params

        prizesListAdapterKt = PrizesListAdapterKt(R.layout.raw_prizes_list_item, contestPriceList!!, false)
        requireView().recyclerView.adapter = prizesListAdapterKt

        // Pull-to-refresh is turned off for this list.
        requireView().swipeLayout.isEnabled = false
    }

    private fun getRevisePrizePool() {
        // The dialog is hidden on the error branch and again after a successful response has been
        // processed.
        var progressDialog = Utils.showProgress(activity, true)

        ApiCallManager.enqueue("getRevisePrizePool", NorviRex.apiClient.getRevisePrizePool(
            Utils.udid(activity),
            NorviRex.getApp().accessToken, (activity as ActivityContestDetailsKt).contestId
        ), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // The response can arrive after the fragment is detached. Returning here avoids
                // calling requireView and casting activity when no view or host exists.
                if (!isAdded) {
                    return
                }
                if (err != null) {
                    Utils.hideProgress(progressDialog)
                    Logger.d("getRevisePrizePool err $err")

                    activity?.let { it.showBottomErrorBar(err.message) }

                    return
                }

                var json = response?.jsonObject
                if (json != null) {
                    Logger.d("getRevisePrizePool $json")

                    // Only prizePool and contestPrices are read from the parsed ContestData.
                    var prizeInfo = Gson().fromJson<ContestData>(json.toString(), ContestData::class.java)

                    prizeInfo?.let {

                        if (prizeInfo.prizePool != null) {
                            (activity as ActivityContestDetailsKt).findViewById<TextView>(R.id.tvPricePool).text = prizeInfo.prizePool.toString()
                        }
                    }
                    // A missing or empty revised list keeps the current adapter. In that case the
                    // rows from before the toggle stay visible, even though the prize-pool text
                    // may already have been updated above.
                    if (prizeInfo?.contestPrices != null && prizeInfo.contestPrices?.isNotEmpty()!!) {
                        prizesListAdapterKt = PrizesListAdapterKt(
                            R.layout.raw_prizes_list_item,
                            prizeInfo?.contestPrices!!, false
                        )
                        requireView().recyclerView.adapter = prizesListAdapterKt
                    }
                }
                // This is reached on every non-error response, including one with a null
                // jsonObject.
                Utils.hideProgress(progressDialog)
            }
        })
    }
}
