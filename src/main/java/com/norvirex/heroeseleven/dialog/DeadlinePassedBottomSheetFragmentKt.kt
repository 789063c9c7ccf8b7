/*
 * Shows a bottom sheet whose single button closes both the sheet and the hosting activity. If the
 * host is ActivityMatchContestKt it is simply finished. Any other host first sets RESULT_OK with a
 * boolean extra, so the screen that started it can react. Callers build it with newInstance and
 * show it through the overridden show.
 */
package com.norvirex.heroeseleven.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.activity.ActivityMatchContestKt
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DeadlinePassedBottomSheetFragmentKt : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.deadline_passed_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindWidgetEventHandler()

    }

    private fun bindWidgetEventHandler() {
        requireView().findViewById<TextView>(R.id.btnViewMatches).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                dismiss()
                if(activity is ActivityMatchContestKt){
                    (activity as ActivityMatchContestKt).finish()
                } else {
                    activity?.run {
                        val intent = Intent()
                        // This key is the contract with whichever activity started this one for a
                        // result, and that caller must read the same key.
                        intent.putExtra("extra_is_deadline_passed", true)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }

            }

        })
    }


    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // commitAllowingStateLoss lets the sheet be shown after the host has saved its state
        // instead of throwing, but such a sheet is not kept in that saved state.
        ft.commitAllowingStateLoss()
    }

    companion object {

        fun newInstance() = DeadlinePassedBottomSheetFragmentKt()
    }
}
