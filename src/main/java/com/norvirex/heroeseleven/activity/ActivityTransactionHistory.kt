/*
 * Shows the signed-in user's transaction history as a paged list with infinite scroll. onCreate
 * sets up the list and asks for the first page with no page or datetime. The API callback builds
 * the adapter on the first reply and registers this activity as its load-more listener. Later
 * replies append to the adapter and close the load-more footer when the server reports no next
 * page. baseResponse and loadmore are state shared between the callback and onLoadMoreRequested:
 * the last reply's paging data picks the next request, and loadmore stays false until one reply
 * has been handled.
 */
package com.norvirex.heroeseleven.activity

import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.TransactionHistoryAdapterKt
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.model.TransactionHistory
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fragment_contests_list.*

import org.json.JSONArray
import org.json.JSONException

class ActivityTransactionHistoryKt : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    private var baseResponse: BaseResponse? = null
    /**
     * Never set to true, so it never blocks a load-more request.
     */
    private var loadingData = false
    /**
     * Set to true only after a reply has been parsed. Until then onLoadMoreRequested neither
     * fetches a page nor ends load-more.
     */
    private var loadmore = false

    /**
     * Handed to the adapter when it is first built. It is filled from the first reply only.
     */
    var transactionHistoryList = ArrayList<TransactionHistory>()
    var transactionHistoryAdapterKt: TransactionHistoryAdapterKt? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_contests_list)
        initData()
        // A null page and a null datetime ask the server for the first page.
        getTransactionHistory(null, null, false)
        bindWidgetEventHandler()
    }

    private fun initData() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        title = getString(R.string.transaction_history)

        recyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Pull-to-refresh is turned off, so isRefresh is always false here.
        swipeLayout.isEnabled = false
    }

    private fun bindWidgetEventHandler() {

    }

    /**
     * Requests 15 items per page. On error the list is left as it was, a bottom error bar is
     * shown and a failed next page can be asked for again.
     */
    private fun getTransactionHistory(page: Long?, datetime: Long?, isRefresh: Boolean) {
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue(
            "getTransactionHistory",
            NorviRex.apiClient.getTransactionHistory(
                Utils.udid(this),
                NorviRex.getApp().accessToken, page, datetime, 15
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                    swipeLayout.isRefreshing = false
                    if (err != null) {
                        Utils.hideProgress(dialog)
                        Logger.d("getTransactionHistory err $err")
                        showBottomErrorBar(this@ActivityTransactionHistoryKt, err.message)
                        // Before the first successful reply the adapter is still null, so this
                        // call does nothing and no list is shown.
                        transactionHistoryAdapterKt?.loadMoreFail()
                        return
                    }

                    // Stored before parsing, so onLoadMoreRequested reads this reply's paging data
                    // even if parsing below throws.
                    baseResponse = response
                    try {
                        val jsonArray: JSONArray? = response?.jsonArray
                        Logger.d("getTransactionHistory $jsonArray")

                        var transactionList: ArrayList<TransactionHistory> = ArrayList<TransactionHistory>()
                        // A null or empty array leaves transactionList empty, so the adapter is
                        // still built and shows no rows.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Logger.d("getTransactionHistory $jsonArray")

                            val gson = Gson()
                            val type = object :
                                TypeToken<ArrayList<TransactionHistory?>?>() {}.type
                            // The TypeToken keeps the generic element type at runtime, so Gson
                            // builds TransactionHistory objects and not plain maps.
                            transactionList = gson.fromJson(jsonArray.toString(), type)
                        }

                        // A null adapter means this is the first reply, so the adapter is built
                        // and wired to the RecyclerView here.
                        if (transactionHistoryAdapterKt == null) {
                            transactionHistoryList?.clear()
                            transactionHistoryList?.addAll(transactionList)
                            transactionHistoryAdapterKt =
                                TransactionHistoryAdapterKt(R.layout.raw_transaction_history_item, transactionHistoryList)
                            transactionHistoryAdapterKt?.setEnableLoadMore(true)
                            recyclerView.adapter = transactionHistoryAdapterKt
                            transactionHistoryAdapterKt?.setOnLoadMoreListener(this@ActivityTransactionHistoryKt, recyclerView)
                            // A first reply without paging info is treated as the only page, so
                            // the footer switches straight to its no-more state.
                            if (baseResponse != null && !baseResponse!!.hasPage()) {
                                transactionHistoryAdapterKt?.loadMoreEnd(true)
                            }
                        } else {
                            if (isRefresh) {
                                transactionHistoryAdapterKt?.data?.clear()
                                transactionHistoryList?.clear()
                                transactionHistoryList?.addAll(transactionList)
                                transactionHistoryAdapterKt?.setNewData(transactionList)
                                transactionHistoryAdapterKt?.setEnableLoadMore(true)
                            } else {
                                // Appends the new page and clears the footer's loading state so
                                // the next scroll to the end can fire again.
                                transactionHistoryAdapterKt?.addData(transactionList)
                                transactionHistoryAdapterKt?.loadMoreComplete()
                            }

                            // A nextPage of 0 marks the last page. For example, if page 3 comes
                            // back with nextPage 0, its rows are added and further loading stops.
                            if (baseResponse != null && baseResponse!!.hasPage() && baseResponse!!.page.nextPage == 0L) {
                                transactionHistoryAdapterKt?.loadMoreEnd(true)
                            }
                        }

                        loadmore = true
                        loadingData = false
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs after success and after a caught exception. The error branch hides the
                    // dialog itself before it returns.
                    Utils.hideProgress(dialog)
                }
            }
        )
    }

    override fun onLoadMoreRequested() {
        // Fetches the next page only when a reply has been handled and that reply reports a next
        // page. It passes back the page and datetime the server returned.
        if (!loadingData && loadmore && baseResponse != null && baseResponse!!.hasPage() && baseResponse!!.page.hasNextPage()) {
            getTransactionHistory(baseResponse!!.page.nextPage, baseResponse!!.page.datetime, false)
        } else {
            // Once a reply has been handled, missing paging info or no next page closes the footer
            // for good.
            if (loadmore) {
                transactionHistoryAdapterKt?.loadMoreEnd(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels by tag so a late reply never updates the views of a destroyed screen.
        ApiCallManager.cancelCall("getTransactionHistory")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so it gets the same slide-out
            // finish.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finishActivityWithSlide(this)
    }
}
