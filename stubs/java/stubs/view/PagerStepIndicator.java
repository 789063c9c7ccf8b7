// Stand-in for an outside step indicator view (a StepIndicator-style view used by layout activity_verify_account as `stepper`).
package stubs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Numbered steps, one per page of a ViewPager, following the pager's page. When the indicator is
 * clickable, tapping a step moves the pager to it.
 */
public class PagerStepIndicator extends LinearLayout {
    private ViewPager pager;
    private int currentStep;

    public PagerStepIndicator(Context context) {
        this(context, null);
    }

    public PagerStepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int size = dp(28), margin = dp(12);
        for (int i = 0; i < count; i++) {
            TextView step = new TextView(getContext());
            step.setText(String.valueOf(i + 1));
            step.setGravity(Gravity.CENTER);
            final int page = i;
            step.setOnClickListener(v -> {
                if (isClickable() && pager != null) pager.setCurrentItem(page);
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, dp(4), margin, dp(4));
            addView(step, lp);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pager == viewPager) setCurrentStepPosition(position);
            }
        });
        setCurrentStepPosition(viewPager.getCurrentItem());
    }

    public void setCurrentStepPosition(int position) {
        currentStep = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView step = (TextView) getChildAt(i);
            StepIndicator.paint(step, i, currentStep, dp(2));
            step.setTextColor(i < currentStep ? StepIndicator.BACKGROUND : i == currentStep ? StepIndicator.DONE : 0xFF72797F);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
