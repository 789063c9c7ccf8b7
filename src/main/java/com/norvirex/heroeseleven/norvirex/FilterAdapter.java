/*
 * Binds FilterModel rows, each with a name and a check control, and tracks which are checked.
 * setCheckItem toggles an item, optionally capped at three checked items, and setSingleCheckItem
 * selects exactly one. Both record the position and redraw the whole list. getCheckedList turns
 * the checked ids into a comma-separated string. As a SectionIndexer, it maps the upper-cased
 * first letter of each name to the first position that starts with it.
 */
package com.norvirex.heroeseleven.norvirex;

import android.app.Activity;
import android.content.Context;
import android.widget.SectionIndexer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvirex.heroeseleven.R;
import com.norvirex.heroeseleven.model.FilterModel;
import com.norvirex.heroeseleven.util.CommonUtilsKt;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterModel, BaseViewHolder> implements SectionIndexer {

    /**
     * The constructor's list. The three-item cap counts checks here and getSections scans it,
     * while toggles go through getData().
     */
    private List<FilterModel> mDataArray;
    /**
     * Last position passed to either check method.
     */
    public int selectionIndex = 0;
    public boolean hasMultiSelection;
    private static final int REGULAR_ITEM = 0;
    private static final int TALL_ITEM = 1;
    /**
     * Defaults to true. convert shows the check control when this is true and hides it when false.
     */
    public boolean hasCheckBox = true;
    /**
     * Only setCheckItem changes this, and only in three-check mode: up on a check, down on an
     * uncheck. Checks set any other way are seen only by the scan in setCheckItem.
     */
    public int count = 0;
    private Context context;
    private boolean hasThreeCheck = false;
    /**
     * Filled by getSections; getPositionForSection needs it, so getSections must run first.
     */
    private ArrayList<Integer> mSectionPositions;

    public FilterAdapter(Context context, int layoutResId, ArrayList<FilterModel> data, boolean hasMultiSelection,boolean hasThreeCheck) {
        super(layoutResId, data);
        mDataArray = data;
        this.context = context;
        this.hasMultiSelection = hasMultiSelection;
        this.hasThreeCheck=hasThreeCheck;
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterModel item) {


        helper.setText(R.id.txt_filter_title, item.getName());

        if (hasMultiSelection) {
            if (item.isCheck()) {
                helper.setChecked(R.id.txt_filter_check, true);
            } else {
                helper.setChecked(R.id.txt_filter_check, false);
            }
        } else {
            helper.setChecked(R.id.txt_filter_check, item.isCheck());
        }

        // BaseViewHolder.setGone takes a visible flag: true shows the view and false sets it GONE.
        if (hasCheckBox) {
            helper.setGone(R.id.txt_filter_check, true);
        } else {
            helper.setGone(R.id.txt_filter_check, false);
        }

    }


    /**
     * In three-check mode a checked item is unchecked, and an unchecked one is checked only while
     * both the running count and a fresh scan are below three. For example, with items 2 and 5
     * checked the scan gives 2, so a third check passes and a fourth shows the warning instead.
     */
    public void setCheckItem(int position) {

        if (hasThreeCheck) {
            int checkCount = 0;
            for (int i = 0; i < mDataArray.size(); i++) {
                if (mDataArray.get(i).isCheck()) {
                    checkCount++;
                }
            }

            if (getData().get(position).isCheck()) {
                getData().get(position).setCheck(false);
                count--;
            } else {

                if (count < 3 && checkCount < 3) {
                    getData().get(position).setCheck(true);
                    count++;
                } else {

                    // The context must be an Activity here, or the cast throws ClassCastException.
                    Activity activity = (Activity) context;
                    CommonUtilsKt.showBottomWarningBar(activity, "You can Select Any 3 Overs");

                }

            }
        }
        else {
            // Without the cap, a click simply flips the item's state.
            if (getData().get(position).isCheck()) {
                getData().get(position).setCheck(false);

            } else {

                getData().get(position).setCheck(true);


            }

        }


        selectionIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Example: with ids 4 and 9 checked, the builder holds "4,9,", and the trailing comma is then
     * removed, giving "4,9". With nothing checked it returns "".
     */
    public String getCheckedList() {
        StringBuilder checkList = new StringBuilder();
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).isCheck()) {
                checkList.append(getData().get(i).getId() + "");
                checkList.append(",");
            }
        }

        if (checkList.toString().trim().length() == 0) {
            return "";
        } else {
            checkList.replace(checkList.length() - 1, checkList.length(), "");
        }

        return checkList.toString();
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<String>(26);
        mSectionPositions = new ArrayList<Integer>(26);
        for (int i = 0, size = mDataArray.size(); i < size; i++) {
            if (mDataArray.get(i).getName().length() > 0) {
                String section = String.valueOf(mDataArray.get(i).getName().charAt(0)).toUpperCase();
                if (!sections.contains(section)) {
                    sections.add(section);
                    mSectionPositions.add(i);
                }
            }
        }
        return sections.toArray(new String[0]);
    }
    @Override
    public int getPositionForSection(int section) {
        // Indexes the positions recorded by the last getSections call; a section past their count
        // throws IndexOutOfBoundsException.
        return mSectionPositions.get(section);
    }
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Checks only the given position and clears every other one; a position outside the list
     * clears them all. The three-check count is not touched.
     */
    public void setSingleCheckItem(int position) {
        for (int i = 0; i < getData().size(); i++) {
            if (i == position) {
                getData().get(i).setCheck(true);
            } else {
                getData().get(i).setCheck(false);
            }
        }
        selectionIndex = position;
        notifyDataSetChanged();
    }
}
