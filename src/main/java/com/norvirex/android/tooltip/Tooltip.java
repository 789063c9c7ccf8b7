/*
 * Shows a text bubble over the content frame of the anchor's window. Builder collects the
 * settings, and make wraps them in a TooltipLayout that keeps the Builder and reads it again on
 * show, on layout and on each touch. show adds a full-size layer to the content frame, first
 * closing any earlier layer with the same id, and may arm a timeout. Each close path (timeout,
 * touch or hide) goes through close, which runs at most once per showing and calls onTooltipClose
 * before removing the layer and onTooltipHidden after. onLayout places the bubble and builds the
 * arrow path that onDraw paints.
 */
package com.norvirex.android.tooltip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A small text bubble shown next to an anchor view, with an optional arrow pointing at it, laid
 * over the content of the anchor's window (an activity or a dialog). It closes on a touch as its
 * ClosePolicy says, or by itself after the policy's duration when that is above 0, and reports to
 * its Callback: shown, then close (fromUser, whether the touch was inside the bubble) and hidden;
 * failed when there is nothing to show it over. Tooltips share a window one per id: showing one
 * closes an earlier one with the same id.
 *
 * The style given by withStyleId may set android:textColor, android:textSize,
 * android:colorBackground and android:padding.
 */
public class Tooltip {

    /**
     * BOTTOM puts the bubble under the anchor and TOP above it. Builder starts with BOTTOM.
     */
    public enum Gravity { TOP, BOTTOM }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView tooltip);

        void onTooltipShown(TooltipView tooltip);

        void onTooltipHidden(TooltipView tooltip);
    }

    public interface TooltipView {
        void show();

        void hide();
    }

    /** Which touches close the tooltip, and whether the closing touch is kept from the views below. */
    public static final class ClosePolicy {
        /**
         * A touch inside or outside the bubble closes it, and every touch is kept from the views
         * below.
         */
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy(true, true, true);

        final boolean inside;
        final boolean outside;
        final boolean consume;

        ClosePolicy(boolean inside, boolean outside, boolean consume) {
            this.inside = inside;
            this.outside = outside;
            this.consume = consume;
        }
    }

    public static class Builder {
        /**
         * Only this value is compared in show: a new tooltip closes every tooltip already in the
         * content frame that has the same id.
         */
        final int id;
        int styleId;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = ClosePolicy.TOUCH_ANYWHERE_CONSUME;
        /**
         * Defaults to 0, which arms no timer; any positive value closes the tooltip that many
         * milliseconds after show.
         */
        long showDuration;
        boolean fitToScreen;
        CharSequence text;
        Callback callback;
        boolean overlay;
        boolean arrow = true;
        Typeface typeface;

        public Builder(int id) {
            this.id = id;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** showDuration in milliseconds; 0 keeps the tooltip until a touch closes it. */
        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            this.closePolicy = policy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder fitToScreen(boolean fit) {
            this.fitToScreen = fit;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /** Whether the content around the tooltip is dimmed. */
        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        // When no context is passed, the anchor's context is used.
        return new TooltipLayout(context != null ? context : builder.anchor.getContext(), builder);
    }

    @SuppressLint("ViewConstructor")
    private static final class TooltipLayout extends FrameLayout implements TooltipView {

        private final Builder builder;
        private final TextView bubble;
        private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path arrowPath = new Path();
        /**
         * Bound to the main looper, so the timeout runs on the UI thread, where the view may be
         * removed.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * A timeout counts as not from the user and not inside the bubble.
         */
        private final Runnable timeout = () -> close(false, false);
        /**
         * Also used as the gap between anchor and bubble and as half the arrow's base width: 8dp,
         * which is 24 px at density 3.
         */
        private final int arrowSize;
        private final int margin;
        /**
         * Set by close so that a timeout and a touch landing together report only once; show
         * clears it again.
         */
        private boolean closed;

        TooltipLayout(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            float density = context.getResources().getDisplayMetrics().density;
            arrowSize = Math.round(8 * density);
            margin = Math.round(8 * density);

            int textColor = Color.WHITE;
            int background = Color.parseColor("#E6333333");
            // 14sp turned into pixels here, which is why setTextSize below uses COMPLEX_UNIT_PX.
            float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
            int padding = Math.round(10 * density);
            if (builder.styleId != 0) {
                int[] attrs = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.padding,
                        android.R.attr.colorBackground};
                // obtainStyledAttributes expects attribute ids in ascending order, so the array is
                // sorted first and binarySearch then finds each attribute's index in it.
                Arrays.sort(attrs);
                TypedArray a = context.obtainStyledAttributes(builder.styleId, attrs);
                // Attributes the style does not set keep the defaults above.
                textSize = a.getDimension(Arrays.binarySearch(attrs, android.R.attr.textSize), textSize);
                textColor = a.getColor(Arrays.binarySearch(attrs, android.R.attr.textColor), textColor);
                padding = a.getDimensionPixelSize(Arrays.binarySearch(attrs, android.R.attr.padding), padding);
                background = a.getColor(Arrays.binarySearch(attrs, android.R.attr.colorBackground), background);
                a.recycle();
            }

            bubble = new TextView(context);
            bubble.setText(builder.text);
            bubble.setTextColor(textColor);
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (builder.typeface != null) {
                bubble.setTypeface(builder.typeface);
            }
            bubble.setPadding(padding, padding, padding, padding);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(background);
            shape.setCornerRadius(4 * density);
            bubble.setBackground(shape);
            addView(bubble, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The arrow uses the bubble's colour so the two read as one shape.
            arrowPaint.setColor(background);
            // FrameLayout skips onDraw unless this is cleared, and the arrow is painted there.
            setWillNotDraw(false);
            if (builder.overlay) {
                // Since the layer fills the content frame, this dims everything around the bubble.
                setBackgroundColor(0x66000000);
            }
            // The raised elevation draws the layer above siblings in the content frame that sit
            // lower.
            setElevation(16 * density);
        }

        @Override
        public void show() {
            View anchor = builder.anchor;
            // The content frame of the anchor's window, so the tooltip lands in the same activity
            // or dialog as the anchor.
            ViewGroup content = anchor == null ? null : anchor.getRootView().findViewById(android.R.id.content);
            // Fails when there is no anchor, when the anchor is detached, or when this tooltip is
            // already on screen.
            if (content == null || !anchor.isAttachedToWindow() || getParent() != null) {
                if (builder.callback != null) {
                    builder.callback.onTooltipFailed(this);
                }
                return;
            }
            // One tooltip per id: an earlier one with the same id closes first.
            for (int i = content.getChildCount() - 1; i >= 0; i--) {
                // Walking from the last child down keeps the remaining indices valid when close
                // removes a matching child.
                View child = content.getChildAt(i);
                if (child instanceof TooltipLayout && ((TooltipLayout) child).builder.id == builder.id) {
                    ((TooltipLayout) child).close(false, false);
                }
            }
            closed = false;
            // Filling the whole frame lets the layer receive touches anywhere and place the bubble
            // anywhere.
            content.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (builder.showDuration > 0) {
                handler.postDelayed(timeout, builder.showDuration);
            }
            if (builder.callback != null) {
                builder.callback.onTooltipShown(this);
            }
        }

        @Override
        public void hide() {
            // Closing through hide counts as not from the user.
            close(false, false);
        }

        private void close(boolean fromUser, boolean containsTouch) {
            // Makes close a no-op when the tooltip is already closed or was never added.
            if (closed || getParent() == null) {
                return;
            }
            closed = true;
            // Cancels a pending timeout so it cannot fire after a touch has already closed the
            // tooltip.
            handler.removeCallbacks(timeout);
            if (builder.callback != null) {
                builder.callback.onTooltipClose(this, fromUser, containsTouch);
            }
            ((ViewGroup) getParent()).removeView(this);
            if (builder.callback != null) {
                builder.callback.onTooltipHidden(this);
            }
        }

        /** Places the bubble above or below the anchor, centred on it and, if asked, kept on screen. */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // FrameLayout lays the bubble out first to give it a measured size; the lines below
            // then move it.
            super.onLayout(changed, left, top, right, bottom);
            Rect anchor = anchorRect();
            int w = bubble.getMeasuredWidth();
            int h = bubble.getMeasuredHeight();
            int gap = builder.arrow ? arrowSize : 0;
            // Centred on the anchor. With anchor centre 100, width 300, margin 24 and a 1080 px
            // layer, x is -50, and fitToScreen raises it to 24.
            int x = anchor.centerX() - w / 2;
            if (builder.fitToScreen) {
                x = Math.max(margin, Math.min(x, getWidth() - margin - w));
            }
            // The gap leaves room for the arrow between the anchor's edge and the bubble.
            int y = builder.gravity == Gravity.BOTTOM ? anchor.bottom + gap : anchor.top - gap - h;
            if (builder.fitToScreen) {
                // Vertically it is kept fully inside the layer with no margin.
                y = Math.max(0, Math.min(y, getHeight() - h));
            }
            bubble.layout(x, y, x + w, y + h);

            // Without an arrow the path stays empty, so onDraw paints nothing extra.
            arrowPath.reset();
            if (builder.arrow) {
                // The tip follows the anchor's centre but is held at least one gap in from each
                // bubble edge, so the arrow's base stays on the bubble.
                float cx = Math.max(x + gap, Math.min(anchor.centerX(), x + w - gap));
                // The base lies on the bubble edge facing the anchor, and the tip lies one gap
                // beyond it, so the triangle fills the gap.
                float base = builder.gravity == Gravity.BOTTOM ? y : y + h;
                float tip = builder.gravity == Gravity.BOTTOM ? y - gap : y + h + gap;
                arrowPath.moveTo(cx - gap, base);
                arrowPath.lineTo(cx, tip);
                arrowPath.lineTo(cx + gap, base);
                arrowPath.close();
            }
        }

        private Rect anchorRect() {
            int[] anchorPos = new int[2];
            int[] ownPos = new int[2];
            // Both positions are window coordinates, so their difference gives the anchor in this
            // layer's coordinates, the same space used for the bubble.
            builder.anchor.getLocationInWindow(anchorPos);
            getLocationInWindow(ownPos);
            int l = anchorPos[0] - ownPos[0];
            int t = anchorPos[1] - ownPos[1];
            return new Rect(l, t, l + builder.anchor.getWidth(), t + builder.anchor.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // onDraw runs before children are drawn, so the arrow is painted over the overlay
            // colour and under the bubble.
            canvas.drawPath(arrowPath, arrowPaint);
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cancels the timeout when the layer leaves the window by any route, so the runnable
            // does not outlive it.
            handler.removeCallbacks(timeout);
            super.onDetachedFromWindow();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a down event can close the tooltip; the rest of the gesture is consumed or
            // passed on as the policy says.
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return builder.closePolicy.consume;
            }
            Rect box = new Rect();
            bubble.getHitRect(box);
            // The hit rect is in this layer's coordinates, the same as the event's, so the two can
            // be compared directly.
            boolean inside = box.contains((int) event.getX(), (int) event.getY());
            // The inside or outside flag is chosen according to where the down event landed.
            if (inside ? builder.closePolicy.inside : builder.closePolicy.outside) {
                close(true, inside);
            }
            // Returning true keeps the touch from the views below; false lets it reach them.
            return builder.closePolicy.consume;
        }
    }
}
