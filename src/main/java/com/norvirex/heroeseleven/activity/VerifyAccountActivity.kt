/*
 * Shows a three-step account verification flow in which every step is built from the same JSON
 * fetched from the server. onCreate sets up the stepper and pager and then requests the user's
 * verification details. The first response that arrives stores jsonObject and creates one fragment
 * per step. Later refreshes push the new JSON into the fragment that is showing, through
 * initFragment. Back navigation and returned results decide whether the caller receives RESULT_OK.
 */
package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.fragment.AccountVerifyStepOneFragmentKt
import com.norvirex.heroeseleven.fragment.AccountVerifyStepThreeFragmentKt
import com.norvirex.heroeseleven.fragment.AccountVerifyStepTwoFragmentKt
import com.norvirex.heroeseleven.model.ContestData
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.showBottomErrorBar
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_verify_account.*

import org.json.JSONObject

class VerifyAccountActivityKt : BaseActivity(), TabLayout.OnTabSelectedListener {
    private var adapter: CommonPagerAdapter? = null

    var contestData: ContestData? = null
    var matchInfo: MatchInfo? = null
    var jsonObject: JSONObject? = null
    /**
     * initFragment fills these references the first time it sees that step's fragment, and they
     * stay null until then.
     */
    internal var accountVerifyStepOneFragmentKt: AccountVerifyStepOneFragmentKt? = null
    internal var accountVerifyStepTwoFragmentKt: AccountVerifyStepTwoFragmentKt? = null
    internal var accountVerifyStepThreeFragmentKt: AccountVerifyStepThreeFragmentKt? = null
    /**
     * onActivityResult compares results against this code, and a RESULT_OK result for it closes
     * this screen with RESULT_OK.
     */
    private val REQUEST_ADD_CASH = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_account)

        initData()
        getVerificationUserDetails()
        bindWidgetEventHandler()
    }

    private fun bindWidgetEventHandler() {
        btnPrimary.setOnClickListener {

        }
        // Pulling to refresh repeats the fetch. Because the adapter already exists by then, only
        // the current page gets the new JSON.
        swipeLayout.setOnRefreshListener {
            getVerificationUserDetails()
        }
    }

    private fun getVerificationUserDetails() {
        // Each reply hides this dialog and stops the swipe spinner, on the error path and on the
        // success path alike.
        val dialog = Utils.showProgress(this, true)
        ApiCallManager.enqueue("getVerificationUserDetails", NorviRex.apiClient.getVerificationUserDetails(Utils.udid(this),NorviRex.getApp().accessToken),object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                swipeLayout.isRefreshing = false
                // On an error, jsonObject and the pages keep their earlier state, and only a
                // bottom bar shows the message.
                if (err != null) {
                    Utils.hideProgress(dialog)
                    Logger.d("getVerificationUserDetails err $err")
                    showBottomErrorBar(this@VerifyAccountActivityKt, err.message)
                    return
                }
                // A missing response sets jsonObject to null without touching the pages, which
                // also changes what onBackPressed reads.
                jsonObject = response?.jsonObject
                if (jsonObject != null) {
                    Logger.d("getVerificationUserDetails $jsonObject")
                    setUpViewPager()
                }
                Utils.hideProgress(dialog)
            }
        })
    }

    /**
     * The pager is built only once, from the JSON held at that moment, and each later call
     * forwards the latest JSON to the visible page.
     */
    private fun setUpViewPager() {
        if (adapter == null) {
            adapter = CommonPagerAdapter(supportFragmentManager)
            adapter?.addFragment(AccountVerifyStepOneFragmentKt.newInstance(jsonObject), "")
            adapter?.addFragment(AccountVerifyStepTwoFragmentKt.newInstance(jsonObject), "")
            adapter?.addFragment(AccountVerifyStepThreeFragmentKt.newInstance(jsonObject), "")
            // Keeping all pages alive (3 fragments, so a limit of 3) stops the pager from dropping
            // steps the user has already passed.
            viewPager.offscreenPageLimit = adapter?.count ?: 3
            viewPager.adapter = adapter
            viewPager.currentItem = 0

            stepper.setupWithViewPager(viewPager)
            // When the caller passes extraIsChangeBank as true, the flow starts on the third step
            // (index 2) instead of the first.
            if (intent.hasExtra("extraIsChangeBank")) {
                if (intent.extras?.getBoolean("extraIsChangeBank",false) == true) {
                    viewPager.currentItem = 2
                }
            }
        } else {
            initFragment(viewPager.currentItem)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Moving the pager, refreshing the menu and then updating the chosen step keep the page,
        // the menu and the data in line with the tab.
        viewPager!!.setCurrentItem(tab.position)
        invalidateOptionsMenu()
        initFragment(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    /**
     * The step is chosen by the fragment's type, so a position with no fragment, or a fragment of
     * any other type, does nothing.
     */
    private fun initFragment(position: Int) {
        val fragment = adapter?.getFragment(position)
        if (fragment is AccountVerifyStepOneFragmentKt) {
            // Each step's fragment is cached the first time its page is shown, and every call
            // hands it the latest data.
            if (accountVerifyStepOneFragmentKt == null) {
                accountVerifyStepOneFragmentKt = adapter!!.getFragment(position) as AccountVerifyStepOneFragmentKt?
            }
            accountVerifyStepOneFragmentKt?.updateData(jsonObject)
        } else if (fragment is AccountVerifyStepTwoFragmentKt) {
            if (accountVerifyStepTwoFragmentKt == null) {
                accountVerifyStepTwoFragmentKt = adapter!!.getFragment(position) as AccountVerifyStepTwoFragmentKt?
            }
            accountVerifyStepTwoFragmentKt?.updateData(jsonObject)
        } else if (fragment is AccountVerifyStepThreeFragmentKt) {
            if (accountVerifyStepThreeFragmentKt == null) {
                accountVerifyStepThreeFragmentKt = adapter!!.getFragment(position) as AccountVerifyStepThreeFragmentKt?
            }
            accountVerifyStepThreeFragmentKt?.updateData(jsonObject)
        }

    }

    private fun initData() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.verify_your_account)

        stepper.setCurrentStepPosition(0)
        stepper.isClickable = false
        // Swipe paging is turned off and the stepper cannot be clicked, so only code that sets
        // currentItem can change the page.
        viewPager.setPagingEnabled(false)
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green_background_color, R.color.orange_dark, R.color.blue)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Routing home through onBackPressed gives the toolbar arrow the same result handling as
        // the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // If the fetched data holds bank.is_verified equal to 1, the screen closes with RESULT_OK
        // and without the slide. In every other case, including no data at all, it goes back
        // normally and runs the slide finish.
        val bank = jsonObject?.optJSONObject("bank")
        if (bank != null) {
            if (bank.optInt("is_verified") == 1) {
                setResult(Activity.RESULT_OK)
                finish()
                return
            }
        }
        super.onBackPressed()
        finishActivityWithSlide(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for any other request code, or one that is not RESULT_OK, leaves this screen
        // open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_CASH) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
