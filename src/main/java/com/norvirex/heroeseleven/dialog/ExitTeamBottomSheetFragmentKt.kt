/*
 * Offers a choice between staying on the current screen and leaving it. Continue only dismisses
 * the sheet. Discard dismisses it and then closes the hosting activity through
 * finishActivityWithSlide, if the sheet is still attached. Like the other sheets, it takes the
 * BottomSheetDialog style in onCreate and is shown with a commit that allows state loss.
 */
package com.norvirex.heroeseleven.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.norvirex.android.view.Button
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.util.finishActivityWithSlide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ExitTeamBottomSheetFragmentKt : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.exit_team_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindWidgetEventHandler()

    }

    private fun bindWidgetEventHandler() {
        requireView().findViewById<Button>(R.id.btnContinue).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                dismiss()
            }

        })
        requireView().findViewById<Button>(R.id.btnDiscard).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                dismiss()
                // activity is null once the fragment is detached, and then nothing more happens.
                // Because dismiss runs first, the sheet goes away in either case.
                activity?.run {
                    finishActivityWithSlide(this)
                }

            }

        })
    }


    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // As in the other sheets, this commit does not throw if the host's state is already saved.
        ft.commitAllowingStateLoss()
    }

    companion object {

        fun newInstance() = ExitTeamBottomSheetFragmentKt()
    }
}
