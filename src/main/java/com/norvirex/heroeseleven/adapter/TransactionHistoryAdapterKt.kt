/*
 * Binds transaction history rows with name, date time and amount prefixed by the rupee string
 * resource. The amount is coloured by transaction type.
 */
package com.norvirex.heroeseleven.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.heroeseleven.R
import com.norvirex.heroeseleven.model.TransactionHistory

class TransactionHistoryAdapterKt(layoutResId: Int, data: ArrayList<TransactionHistory>) : BaseQuickAdapter<TransactionHistory, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, transaction: TransactionHistory) {
        holder.setText(R.id.tvTransactionName, transaction.displayName)
        holder.setText(R.id.tvDate, transaction.transactionDateTime)
        holder.setText(R.id.tvAmount, mContext.getString(R.string.rupee) + transaction.transactionAmount)
        // Matching is exact and case-sensitive: "DEBIT" uses the primary colour, "CREDIT" the
        // green one, and any other value, including null, sets no colour here.
        when (transaction.transactionType) {// transaction_type- CREDIT or DEBIT
            "DEBIT" -> holder.setTextColor(R.id.tvAmount, ContextCompat.getColor(mContext, R.color.colorPrimary))
            "CREDIT" -> holder.setTextColor(R.id.tvAmount, ContextCompat.getColor(mContext, R.color.color_14b393))
        }
    }
}
