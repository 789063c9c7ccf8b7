/*
 * Builds a message bar's views in code and lays it over the activity's android.R.id.content,
 * pinned to the top or bottom edge. It goes away after a timer, on a tap, or through dismiss().
 * Builder only collects settings, and build() passes the builder itself, so the bar reads them
 * when show() runs and later builder changes still reach a bar that is not yet shown. Each bar
 * view carries its Flashbar as a tag, which is how show() finds and dismisses bars already over
 * the same content. The timer is posted on a main-thread Handler, and dismiss() cancels it.
 */
package com.norvirex.android.flashbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A message bar laid over the top or bottom edge of an activity's content: an optional title, a
 * message and up to two actions (negative, positive). A bar with a positive duration removes
 * itself after that many milliseconds; a duration of 0 (or less) keeps it until dismiss() or a
 * tap on an action (its listener runs, then the bar goes). A bar without actions goes on a tap. Showing a bar removes
 * any bar already shown over the same content.
 */
public class Flashbar {

    public enum Gravity { TOP, BOTTOM }

    /**
     * Runs for an action tap just before the bar removes itself, so the bar is still shown during
     * the call.
     */
    public interface OnActionTapListener {
        void onActionTapped(Flashbar bar);
    }

    private final Builder builder;
    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance because removeCallbacks matches by identity; a fresh this::dismiss
     * inside dismiss() would not cancel the posted one.
     */
    private final Runnable autoDismiss = this::dismiss;
    /**
     * The bar's view while it is shown; null before show() and after dismiss().
     */
    private View barView;

    private Flashbar(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Activity activity = builder.activity;
        // A finishing activity gets no bar, and a second show() on a bar that is already attached
        // does nothing.
        if (activity == null || activity.isFinishing() || isShown()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Walks the children from the end because dismissing one removes it from content, which
        // would shift the indices of later children.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            Object tag = content.getChildAt(i).getTag();
            if (tag instanceof Flashbar) {
                ((Flashbar) tag).dismiss();
            }
        }
        barView = createView(activity);
        // The tag marks this view as a Flashbar for the loop above on a later show().
        barView.setTag(this);
        // Full width and its own height, at the top or bottom edge of the content frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.gravity == Gravity.TOP ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM);
        content.addView(barView, params);
        // A duration of 0 or less posts nothing, so the bar stays until dismiss() or a tap.
        if (builder.duration > 0) {
            handler.postDelayed(autoDismiss, builder.duration);
        }
    }

    public void dismiss() {
        // Cancels a pending timer first so the posted dismiss cannot run after a manual one; a
        // second dismiss() finds barView null and does nothing more.
        handler.removeCallbacks(autoDismiss);
        if (barView != null) {
            ViewGroup parent = (ViewGroup) barView.getParent();
            if (parent != null) {
                parent.removeView(barView);
            }
            // Clearing the view lets isShown() report false and lets a later show() build a fresh
            // view.
            barView = null;
        }
    }

    public boolean isShown() {
        // True only while the view is attached; a view removed by something else counts as not
        // shown.
        return barView != null && barView.getParent() != null;
    }

    /**
     * Stacks title, message and an action row vertically; an empty or null text leaves its row
     * out.
     */
    private View createView(Activity activity) {
        int pad = dp(activity, 16);
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(builder.backgroundColor);
        bar.setElevation(dp(activity, 8));
        // A clickable bar takes the taps that land on it, so they do not reach views underneath.
        bar.setClickable(true);
        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = text(activity, builder.title, 16);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            bar.addView(title);
        }
        if (!TextUtils.isEmpty(builder.message)) {
            bar.addView(text(activity, builder.message, 14));
        }
        boolean positive = !TextUtils.isEmpty(builder.positiveText);
        boolean negative = !TextUtils.isEmpty(builder.negativeText);
        // With actions, only the action texts dismiss the bar; without them, the whole bar
        // dismisses on a tap.
        if (positive || negative) {
            LinearLayout actions = new LinearLayout(activity);
            actions.setGravity(android.view.Gravity.END);
            actions.setPadding(0, dp(activity, 8), 0, 0);
            // Negative is added first, so with END gravity the positive action sits rightmost.
            if (negative) {
                actions.addView(action(activity, builder.negativeText, builder.negativeListener));
            }
            if (positive) {
                actions.addView(action(activity, builder.positiveText, builder.positiveListener));
            }
            bar.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            bar.setOnClickListener(v -> dismiss());
        }
        return bar;
    }

    private TextView text(Activity activity, String value, int sp) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private TextView action(Activity activity, String label, OnActionTapListener listener) {
        // label is never null here, because createView only calls this for a non-empty text.
        TextView view = text(activity, label.toUpperCase(), 14);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        int pad = dp(activity, 8);
        view.setPadding(pad * 2, pad, pad, pad);
        // The listener runs first, then the bar is removed, even when no listener was set.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionTapped(this);
            }
            dismiss();
        });
        return view;
    }

    private static int dp(Activity activity, int dp) {
        // Converts dp to pixels by multiplying by the screen density and rounding; at density
        // 2.625, 16 dp gives 42 px and 8 dp gives 21 px.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    public static class Builder {

        private final Activity activity;
        /**
         * Bars default to the bottom edge and, with duration 0, stay until they are dismissed.
         */
        private Gravity gravity = Gravity.BOTTOM;
        private String title;
        private String message;
        private long duration;
        private int backgroundColor = Color.parseColor("#323232");
        private String positiveText;
        private String negativeText;
        private OnActionTapListener positiveListener;
        private OnActionTapListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder gravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /** Milliseconds on screen; 0 or less keeps the bar until it is dismissed. */
        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            // Resolves the colour at once through the activity's resources; the field keeps the
            // colour, not the resource id.
            this.backgroundColor = ContextCompat.getColor(activity, colorRes);
            return this;
        }

        public Builder positiveActionText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeActionText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder positiveActionTapListener(OnActionTapListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder negativeActionTapListener(OnActionTapListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Flashbar build() {
            // The new bar keeps a reference to this builder rather than a copy of its fields.
            return new Flashbar(this);
        }
    }
}
