// Stand-in for an outside step indicator view (a StepperIndicator-style view used by layout activity_create_team as `stepper`).
package stubs.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** A row of step dots: steps before the current one are done (filled), the current one is ringed, the rest grey. */
public class StepIndicator extends LinearLayout {
    static final int DONE = 0xFF14B393, TODO = 0xFFD0D3D6, BACKGROUND = 0xFFFFFFFF;
    private int currentStep;

    public StepIndicator(Context context) {
        this(context, null);
    }

    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setStepCount(int count) {
        if (count == getChildCount()) return;
        removeAllViews();
        int size = dp(10), margin = dp(3);
        for (int i = 0; i < count; i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(new View(getContext()), lp);
        }
        refresh();
    }

    public void setCurrentStep(int step) {
        currentStep = step;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) paint(getChildAt(i), i, currentStep, dp(2));
    }

    /** Colours the step view at index for the given current step: done, current or to do. */
    static void paint(View view, int index, int current, int stroke) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(index < current ? DONE : index == current ? BACKGROUND : TODO);
        if (index == current) circle.setStroke(stroke, DONE);
        view.setBackground(circle);
        view.setActivated(index <= current);
        view.setSelected(index == current);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
