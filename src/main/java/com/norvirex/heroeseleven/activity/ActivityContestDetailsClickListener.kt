/*
 * Shared click listener whose onClick ignores every click.
 */
package com.norvirex.heroeseleven.activity

import android.view.View

internal object ActivityContestDetailsClickListener : View.OnClickListener {

    override fun onClick(v: View) {
    }
}
