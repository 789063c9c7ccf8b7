/*
 * Collects a private contest's name, size, entry fee and optional multiple-entry limit for one
 * match, and asks the server for that contest's configuration to show its prize pool. Edits to
 * size or fee go through initApiCall, which waits one second after the last change before the
 * runnable re-validates and calls getMatchContestConfig. Next is enabled only by a successful
 * lookup response, and any new size or fee edit disables it again. Next validates all fields,
 * writes them into the fetched contestConfigModel and starts the prize distribution screen for a
 * result. A RESULT_OK from that screen is passed back to this screen's caller, and this screen
 * finishes.
 */
package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import cn.iwgang.countdownview.CountdownView
import com.norvirex.heroeseleven.BaseActivity
import com.norvirex.heroeseleven.NorviRex
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.dialog.DeadlinePassedBottomSheetFragmentKt
import com.norvirex.heroeseleven.model.ContestConfigModel
import com.norvirex.heroeseleven.model.MatchInfo
import com.norvirex.heroeseleven.util.changeActivityForResultWithSlide
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.norvirex.heroeseleven.util.getDynamicShow
import com.norvirex.heroeseleven.util.Utils
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_create_contest.*

class CreateContestActivityKt : BaseActivity() {
    // Filled only from the "extraMatchInfo" intent extra; while it stays null the match header is
    // never filled.
    var matchInfo: MatchInfo? = null
    // Set only by a successful lookup, and each new response replaces it; Next then copies the
    // user's field values into it before passing it on.
    var contestConfigModel: ContestConfigModel? = null
    var contestId: Int = -1
    var teamId: Int = -1
    // Built with no looper argument, so it runs the debounced runnable on the looper of the thread
    // that creates the activity.
    val handler = Handler()
    // The layout must be set before initData and bindWidgetEventHandler touch its views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_contest)
        initData()
        bindWidgetEventHandler()
    }


    // The size and fee watchers lead to a server lookup, while the name and maximum entry watchers
    // only validate and show errors.
    private fun bindWidgetEventHandler() {
        edtContestName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against the limit, for example "10/24" after ten
                // characters.
                tvTitleCharacterLimit.text = "${edtContestName.text?.length}/24"
                // At exactly 24 characters the counter takes the primary colour; it returns to
                // grey only when the name is valid again, and validateContestName also sets or
                // clears the field error on every keystroke.
                if (edtContestName.text?.length == 24) {
                    tvTitleCharacterLimit.setTextColor(ContextCompat.getColor(this@CreateContestActivityKt, R.color.colorPrimary))
                } else if (validateContestName()) {
                    tvTitleCharacterLimit.setTextColor(ContextCompat.getColor(this@CreateContestActivityKt, R.color.color_a1a2aa))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(str: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        edtContestSize.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty size resets the prize pool, hides the checkbox and disables Next
                // without starting a lookup.
                if (edtContestSize.text.isNullOrEmpty()) {
                    tvPrizePool.text = "-"
                    cbAllowMultiple.visibility = View.GONE
                    setNextButtonStat(false)
                } else {
                    // validateContestSize never clears an old error when it passes, so initApiCall
                    // clears it instead.
                    if (validateContestSize()) {
                        initApiCall()
                    }
                }

                // Multiple entries are offered only for contests of 11 or more; for example "10"
                // hides the checkbox and "11" shows it, and non-numeric text counts as 0.
                if (edtContestSize.text.toString().toIntOrNull()?:0 >= 11){
                    cbAllowMultiple.visibility = View.VISIBLE
                }else{
                    cbAllowMultiple.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        edtEntryFee.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same flow as the size field, except that the checkbox visibility is left as it
                // is.
                if (edtEntryFee.text.isNullOrEmpty()) {
                    tvPrizePool.text = "-"
                    setNextButtonStat(false)
                } else {
                    if (validateEntryFees()) {
                        initApiCall()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })



        edtMaximumEntrySize.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Does not start a lookup, but a pending runnable also checks this field, so an
                // invalid value here stops that lookup when it fires.
                validateMaximumEntries()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })


        // The nested checks stop at the first failing field, so only that field gets a fresh error
        // message.
        btnPrimary.setOnClickListener {

            if (validateContestName()){
                if (validateContestSize()){
                    if (validateEntryFees()){
                        if (validateMaximumEntries()){
                            contestConfigModel?.contestName = edtContestName.text.toString()
                            contestConfigModel?.contestSize = edtContestSize.text.toString()
                            contestConfigModel?.entryFees = edtEntryFee.text.toString()
                            // The entry limit is "1" unless the checkbox is shown and checked; for
                            // example a size of 20, checked, with 5 in the field gives "5" and
                            // isSingleEntry 0.
                            contestConfigModel?.howManyEntries = if (cbAllowMultiple.visibility == View.VISIBLE){
                                if (cbAllowMultiple.isChecked) edtMaximumEntrySize.text.toString() else "1"
                            }else{
                                "1"
                            }

                            contestConfigModel?.isSingleEntry = if(cbAllowMultiple.visibility == View.VISIBLE){
                                if (cbAllowMultiple.isChecked) 0 else 1
                            }else{
                                1
                            }
                            val intent = Intent(this@CreateContestActivityKt, ChoosePrizeDistributionActivityKt::class.java)

                            intent.putExtra("extraPrizeBreakup", contestConfigModel)
                            intent.putExtra("extraMatchInfo", matchInfo)
                            // Launched for a result under REQUEST_CREATE_CONTEST; the reply is
                            // handled in onActivityResult.
                            changeActivityForResultWithSlide(
                                this@CreateContestActivityKt,
                                intent,
                                REQUEST_CREATE_CONTEST,
                                true
                            )
                        }
                    }
                }
            }


        }

        // When the countdown to the match start reaches zero, the screen is blocked by the
        // deadline dialog.
        tvCountDownView.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
            override fun onEnd(v: CountdownView?) {
                showDeadLinePassedDialog()
            }
        })



        // The maximum entries field appears only while multiple entries are checked.
        cbAllowMultiple.setOnCheckedChangeListener { buttonView, isChecked ->ilMaximumEntry.visibility=if (isChecked) View.VISIBLE else View.GONE }
    }

    // Clears the previous error first, then requires 5 to 24 characters; for example "Cup" (3
    // characters) gets the minimum error for 5.
    private fun validateContestName(): Boolean {
        var isValid = true
        ilContestName.error = null
        if (edtContestName.text.toString().length < 5){
            ilContestName.error = getString(R.string.minimum_character_value, "5")
            isValid = false
        }else if (edtContestName.text.toString().length > 24){
            ilContestName.error = getString(R.string.maximum_character_value,24.toString())
            isValid = false
        }
        return isValid
    }

    // Empty or non-numeric text counts as 0 and fails the minimum of 2; the valid range is 2 to
    // 1000.
    private fun validateContestSize(): Boolean {
        var isValid = true
        if ((edtContestSize.text.toString().toIntOrNull()?:0) < 2){
            ilContestSize.error = getString(R.string.minimum_value, "2")
            isValid = false
        }else if ((edtContestSize.text.toString().toIntOrNull()?:0) > 1000){
            ilContestSize.error = getString(R.string.maximum_value, "1000")
            isValid = false
        }
        return isValid
    }

    private fun validateEntryFees(): Boolean {
        var isValid = true
        // Accepts 22 to 10000; for example "15" shows the minimum error for 22.
        if ((edtEntryFee.text.toString().toIntOrNull()?:0) < 22){
            ilEntryFee.error = getString(R.string.minimum_value, "22")
            isValid = false
        }else if ((edtEntryFee.text.toString().toIntOrNull()?:0) > 10000){
            ilEntryFee.error = getString(R.string.maximum_value, "10000")
            isValid = false
        }
        return isValid
    }

    // Delayed prize pool lookup, posted after the inputs stop changing
    val runnable = object : Runnable {
        // Validates again when it fires, because the fields may hold values that the caller never
        // checked; the lookup runs only if size, fee and maximum entries are all valid.
        override fun run() {
            if (  validateContestSize() && validateEntryFees() && validateMaximumEntries()) {
                getMatchContestConfig()
            }
        }
    }

    // Debounces the lookup: every call drops the pending runnable and posts a new one 1000 ms
    // later, so typing "1", "10", "100" quickly gives a single lookup for 100.
    private fun initApiCall() {
        ilContestSize.error = null
        ilEntryFee.error = null
        handler.removeCallbacks(runnable)
        // The last lookup no longer matches the fields, so Next waits for the new one.
        setNextButtonStat(false)
        // Needs both fields filled. A fee from 1 to 21 still gets posted, and the runnable's
        // validateEntryFees then rejects it with the minimum error for 22 and no lookup is made.
        if (!edtContestSize.text.isNullOrEmpty() && !edtEntryFee.text.isNullOrEmpty() ) {
            if ((edtContestSize.text.toString().toIntOrNull()?:0) < 2){
                ilContestSize.error = getString(R.string.minimum_value, "2")
            }else if ((edtEntryFee.text.toString().toIntOrNull()?:0) < 1){
                ilEntryFee.error = getString(R.string.minimum_value, "1")
            }else {
                handler.postDelayed(runnable, 1000L)
            }
        }
    }

    fun showDeadLinePassedDialog() {
        // Not cancelable, so the user cannot dismiss it with back or a tap outside.
        val deadlinePassedBottomSheetFragment = DeadlinePassedBottomSheetFragmentKt.newInstance()
        deadlinePassedBottomSheetFragment.isCancelable = false
        deadlinePassedBottomSheetFragment.show(
            supportFragmentManager,
            deadlinePassedBottomSheetFragment.tag
        )
    }

    // With multiple entries active the field must hold a number from 2 to 11; for example "12"
    // shows the maximum error for 11.
    private fun validateMaximumEntries(): Boolean {
        var isValid = true
        // Every branch requires the checkbox to be shown and checked, so with it hidden or
        // unchecked the field is ignored and any old error is cleared.
        val isMultiple = cbAllowMultiple.visibility == View.VISIBLE && cbAllowMultiple.isChecked
        if (isMultiple && edtMaximumEntrySize.text.isNullOrEmpty()) {
            isValid = false
            ilMaximumEntry.error = getString(R.string.minimum_value, "2")
        } else if (isMultiple && (edtMaximumEntrySize.text.toString().toIntOrNull()?:0 < 2)) {
            isValid = false
            ilMaximumEntry.error = getString(R.string.minimum_value, "2")
        } else if (isMultiple && (edtMaximumEntrySize.text.toString().toIntOrNull()?:0 > 11)) {
            isValid = false
            ilMaximumEntry.error = getString(R.string.maximum_value, "11")
        } else {
            ilMaximumEntry.error = null
        }

        return isValid
    }


    // Shows a spinner in place of the prize pool and sends the device id, access token, size and
    // fee as strings.
    private fun getMatchContestConfig() {
        progressBarPricePool.visibility = View.VISIBLE
        tvPrizePool.visibility = View.GONE
        val call = NorviRex.apiClient.getMatchContestConfig(
            Utils.udid(this@CreateContestActivityKt),
            NorviRex.getApp().accessToken,
            edtContestSize.text.toString(),
            edtEntryFee.text.toString()
        )

        // The tag is the one that onDestroy cancels.
        ApiCallManager.enqueue(
            "getMatchContestConfig",
            call
           ,object : CallbackAdapter() {
                override fun onApiResponse(callFailure: ErrorResponse?, response: BaseResponse?) {
                    // On failure, setNextButtonStat(false) also makes the prize pool visible again
                    // as "-", undoing the GONE set above.
                    if (callFailure != null) {
                        progressBarPricePool.visibility = View.GONE
                        Logger.d("getMatchContestConfig err $callFailure")
                        setNextButtonStat(false)
                        return
                    }

                    // A response without a JSON object only hides the spinner; the prize pool
                    // stays hidden and Next stays disabled from initApiCall.
                    response?.jsonObject?.let { data ->
                        Logger.d("getMatchContestConfig $data")
                        val gson = Gson()
                        // Replaces any earlier model; a prizePool of 500 shows as the rupee string
                        // followed by "500", set before Next is enabled.
                        contestConfigModel = gson.fromJson(data.toString(), ContestConfigModel::class.java)
                        tvPrizePool.text = getString(R.string.rupee)+contestConfigModel?.prizePool.toString()
                        setNextButtonStat(true)
                        tvPrizePool.visibility = View.VISIBLE
                    }

                    progressBarPricePool.visibility = View.GONE
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling by the same tag used in enqueue stops a late response from updating views
        // after the screen is destroyed.
        ApiCallManager.cancelCall("getMatchContestConfig")
    }

    // Sets up the toolbar with an up arrow and a title, then reads the match passed by the caller.
    private fun initData() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.create_private_contest)
        if (intent.hasExtra("extraMatchInfo")) {
            matchInfo = intent.getParcelableExtra("extraMatchInfo")

        }

        if (matchInfo != null) {
            setMatchDetail()
        }

        // Starting state: the secondary button is hidden, the checkbox stays hidden until the size
        // is at least 11, and Next stays disabled until a lookup succeeds.
        btnSecondary.visibility = View.GONE
        cbAllowMultiple.visibility = View.GONE
        setNextButtonStat(false)
    }

    // Disabling also resets the prize pool to a visible "-"; enabling leaves the prize pool text
    // as the caller set it.
    private fun setNextButtonStat(isEnable: Boolean) {
        if (isEnable) {
            btnPrimary.isEnabled = true
            btnPrimary.setTextColor(ContextCompat.getColor(this, R.color.white))
            btnPrimary.setBackgroundResource(R.drawable.ripple_btn_14b393)
        } else {
            btnPrimary.isEnabled = false
            btnPrimary.setTextColor(ContextCompat.getColor(this, R.color.color_72797F))
            btnPrimary.setBackgroundResource(R.drawable.ripple_btn_from_gallary)
            tvPrizePool.visibility = View.VISIBLE
            tvPrizePool.text = "-"
        }
    }

    // Fills the team names and logos, using a default image when a logo is missing, and starts the
    // countdown to the match start.
    fun setMatchDetail() {
        tvTeamAName.text = matchInfo?.teamAName
        tvTeamAShortName.text = matchInfo?.teamAShortName
        tvTeamBName.text = matchInfo?.teamBName
        tvTeamBShortName.text = matchInfo?.teamBShortName
        if (!matchInfo?.teamALogo.isNullOrEmpty()) {
            Utils.setImageFromUrl(
                this@CreateContestActivityKt,
                matchInfo?.teamALogo,
                imgTeamALogo,
                true, true, -1, false, null, "m", "fantasy_team_logo/"
            )
        } else {
            imgTeamALogo.setImageResource(R.drawable.profile_default)
        }

        if (!matchInfo?.teamBLogo.isNullOrEmpty()) {
            Utils.setImageFromUrl(
                this@CreateContestActivityKt,
                matchInfo?.teamBLogo,
                imgTeamBLogo,
                true, true, -1, false, null, "m", "fantasy_team_logo/"
            )
        } else {
            imgTeamBLogo.setImageResource(R.drawable.profile_default)
        }

        // Remaining time in milliseconds; for example a start 90 minutes away gives 5,400,000. The
        // start time is parsed again for the start call, so the two values can differ by a few
        // milliseconds.
        val diffFromNow =
            Utils.getDateMilisecFromString(
                matchInfo?.startDatetime,
                "yyyy-MM-dd'T'HH:mm:ss"
            ) - System.currentTimeMillis()
        // The display format comes from getDynamicShow, based on the remaining time.
        tvCountDownView.dynamicShow(getDynamicShow(this, diffFromNow))
        tvCountDownView.start(
            Utils.getDateMilisecFromString(
                matchInfo?.startDatetime,
                "yyyy-MM-dd'T'HH:mm:ss"
            ) - System.currentTimeMillis()
        )
    }

    // The up arrow goes through onBackPressed so it gets the same slide transition as the back
    // key.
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

    // Returns false when there is no data or the flag is missing.
    private fun checkIsDeadLinePassed(data: Intent?): Boolean {
        var isDeadLinePassed = false
        if (data != null && data.hasExtra("extra_is_deadline_passed")) {
            isDeadLinePassed =
                data.extras!!.getBoolean("extra_is_deadline_passed", false)
        }
        return isDeadLinePassed
    }

    // Only RESULT_OK matters: a passed deadline from any request, or any reply to
    // REQUEST_CREATE_CONTEST, forwards the same data as this screen's result and finishes. Other
    // result codes leave the form open for editing.
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val isDeadlinePassed = checkIsDeadLinePassed(data)
            if (isDeadlinePassed) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                when (requestCode) {
                    REQUEST_CREATE_CONTEST -> {
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }

                }

            }
        }
    }

    companion object {
        /**
         * Request code for the prize distribution screen, matched in onActivityResult.
         */
        val REQUEST_CREATE_CONTEST = 1
    }
}
