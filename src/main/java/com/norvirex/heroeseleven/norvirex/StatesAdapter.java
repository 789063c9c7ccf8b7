/*
 * Binds StatesModel items into rows that show a title and a value text.
 */
package com.norvirex.heroeseleven.norvirex;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.model.StatesModel;

import java.util.List;

public class StatesAdapter extends BaseQuickAdapter<StatesModel, BaseViewHolder> {

    private List<StatesModel> states;

    public StatesAdapter(Context context, int layoutResId, List<StatesModel> data) {
        super(layoutResId, data);
        this.states = data;

    }


    @Override
    protected void convert(BaseViewHolder helper, StatesModel item) {

        helper.setText(R.id.tvTitle, item.getTitle());
        helper.setText(R.id.tvValue, item.getValue());
    }

    /**
     * Replaces the base count with the size of the constructor's list. That list must not be null,
     * and later changes to it change the count.
     */
    @Override
    public int getItemCount() {
        return states.size();
    }
}
