/*
 * Shows a sign-up bonus popup whose amount travels in the arguments bundle: newInstance writes it,
 * onCreate reads it back, and onViewCreated formats it into the message. Both controls close the
 * dialog. The claim button also sets the host's pager to index 2 when the host is a MainActivity.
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
import com.norvirex.android.view.Button
import com.norvirex.android.view.CustomViewPager
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.MainActivity
import com.norvirex.heroeseleven.R

class SignUpBonusDialogKt : DialogFragment() {
    /**
     * Defaults to 0. A null passed to newInstance is shown as the text "null", since
     * Int?.toString() yields that for null. Kept in the arguments, so a recreated dialog has it too.
     */
    private var signupBonusAmount: Int? = 0

    companion object {
        fun newInstance(signupBonusAmount: Int?): SignUpBonusDialogKt {
            val dialogFrag = SignUpBonusDialogKt()
            dialogFrag.arguments = Bundle().apply { putSerializable("signupBonusAmount", signupBonusAmount) }
            return dialogFrag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
        // Without arguments, as when the dialog is constructed directly instead of through
        // newInstance, the amount stays 0.
        arguments?.let { signupBonusAmount = it.getSerializable("signupBonusAmount") as Int? }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_sign_up_bonus, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindWidgetEventHandler()
        // The amount is passed as a string into the bonus_added_to_your_wallet format, so 50
        // appears as "50" in that sentence.
        requireView().findViewById<TextView>(R.id.tvBonusAmount).text = getString(R.string.bonus_added_to_your_wallet, signupBonusAmount.toString())
    }

    private fun bindWidgetEventHandler() {
        requireView().findViewById<TextView>(R.id.tvNotNow).setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<Button>(R.id.btnClaimBonus).setOnClickListener {
            dialog?.dismiss()
            // Any other host activity gets only the dismiss, with no page change.
            if (activity is MainActivity) {
                (activity as MainActivity).findViewById<CustomViewPager>(R.id.viewPager).currentItem = 2
            }
        }
    }

    /**
     * As in the profile dialog, committing with state loss allowed avoids throwing when the host
     * has already saved its state; other exceptions are printed and the dialog is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds nothing to the default stop handling.
     */
    override fun onStop() {
        super.onStop()
    }
}
