/*
 * Shows a what's-new image with a start button. A true "new_user" extra closes the screen straight
 * away, while the start button and back key close it with RESULT_OK and a bottom slide animation.
 */
package com.norvirex.heroeseleven.activity

import android.app.Activity
import android.os.Bundle

import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.util.Utils

import kotlinx.android.synthetic.main.whats_new_screen.*

class WhatsNewActivity : Activity() {
    // Stays false unless the starting intent carries a "new_user" extra.
    private var newUser: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.whats_new_screen)

        initCompo()
    }

    private fun initCompo() {
        if (intent.hasExtra("new_user")) {
            newUser = intent.getBooleanExtra("new_user", false)
        }

        if (newUser) {
            // No result is set on this path, so the caller receives the default RESULT_CANCELED.
            finish()
        } else {
            ivWhatsNew.setImageResource(R.drawable.whats_new)
        }

        // The result is set before finish() so that the caller receives RESULT_OK.
        btnStart.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
            Utils.activityChangeAnimationBottom(this, false)
        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
        Utils.activityChangeAnimationBottom(this, false)
    }
}
