/*
 * Shows each statement string as a list row, parsing it as HTML so that tags inside it render as
 * styled text.
 */
package com.norvirex.heroeseleven.adapter

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.heroeseleven.R

class MiniProfileStatementsAdapterKt(layoutResId: Int, data: ArrayList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, statement: String) {
        holder.setText(R.id.tvStatement, Html.fromHtml(statement))
    }

}
