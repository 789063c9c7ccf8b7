/*
 * Shows a guide that dims the screen around a target view. ShowcaseViewBuilder makes one
 * ShowcaseView, a full-screen FrameLayout, when it is constructed; its setters write straight into
 * that view's texts, show() adds it over android.R.id.content, and hide() removes it. On each
 * layout the view finds the target's position relative to itself, builds a dimmed path with a hole
 * there, and places the text box below or above the hole. Because the layer takes every touch, a
 * tap on the target is found by testing the hole, not by the target's own listener. The listeners
 * set is shared, so skip and overlay taps tell every listener registered on the builder.
 */
package com.norvirex.android.showcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A guide laid over an activity's content: the screen is dimmed except for a hole around the target
 * view, with a title, a description, a language switch and a skip button beside it. The guide's
 * views carry the app's ids "overlay" (the dimmed layer), "tvShowCaseLanguage" and "btnSkip".
 * A tap on the target (with setHideOnTargetClick), on the dimmed layer or on skip closes the guide
 * and then tells the listeners, with that view's id; a tap on a view given to
 * addClickListenerOnView only tells its listener.
 */
public class ShowcaseViewBuilder {

    /**
     * Any other value gives a rounded-rectangle hole, the same as SHAPE_RECTANGLE.
     */
    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_RECTANGLE = 1;

    private final Activity activity;
    private final View target;
    /**
     * Insertion-ordered and without duplicates, so a listener added twice is told once, in the
     * order it was first added.
     */
    private final Set<ShowcaseListener> listeners = new LinkedHashSet<>();
    /**
     * Null when the activity is null; every setter and show() then does nothing.
     */
    private ShowcaseView overlay;
    private int shape = SHAPE_CIRCLE;
    private int margin;
    /**
     * targetClickId and targetListener stay 0 and null until setHideOnTargetClick; with a null
     * targetListener, a tap in the hole acts like a tap on the dimmed layer.
     */
    private int targetClickId;
    private ShowcaseListener targetListener;

    public ShowcaseViewBuilder(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
        if (activity != null) {
            // The view is built at once so setters can fill its texts before show().
            overlay = new ShowcaseView(activity);
        }
    }

    /**
     * Read in onLayout, so it takes effect at the overlay's next layout.
     */
    public ShowcaseViewBuilder setShowcaseShape(int shape) {
        this.shape = shape;
        return this;
    }

    public ShowcaseViewBuilder setTitle(String title) {
        if (overlay != null) {
            overlay.title.setText(title);
            // GONE drops an empty title from the box so it takes no space.
            overlay.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public ShowcaseViewBuilder setDescription(String description) {
        if (overlay != null) {
            overlay.description.setText(description);
            overlay.description.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /** The label of the guide's language switch (the view "tvShowCaseLanguage"). */
    public ShowcaseViewBuilder setLanguage(String language) {
        if (overlay != null) {
            overlay.language.setText(language);
            // INVISIBLE rather than GONE keeps the weighted label's space, so skip stays at the
            // row's end when the label is empty.
            overlay.language.setVisibility(TextUtils.isEmpty(language) ? View.INVISIBLE : View.VISIBLE);
        }
        return this;
    }

    /** Pixels added around the target to make the hole; a negative margin makes it smaller. */
    public ShowcaseViewBuilder setShowcaseMargin(int margin) {
        // Read at layout; for example, a margin of 10 widens a 100x100 hole to 120x120.
        this.margin = margin;
        return this;
    }

    /** A tap on the target closes the guide and calls listener with viewId and the target. */
    public ShowcaseViewBuilder setHideOnTargetClick(int viewId, ShowcaseListener listener) {
        this.targetClickId = viewId;
        this.targetListener = listener;
        // The target listener also joins the shared set, so it hears skip and overlay taps too,
        // with those views' ids.
        addListener(listener);
        return this;
    }

    public ShowcaseViewBuilder addClickListenerOnView(int viewId, ShowcaseListener listener) {
        addListener(listener);
        // Only views inside the overlay can be found, such as "tvShowCaseLanguage" or "btnSkip";
        // an id that is not found still adds the listener to the shared set.
        View view = overlay == null ? null : overlay.findViewById(viewId);
        if (view != null) {
            // Replaces the view's click listener, so on skip this tap no longer closes the guide
            // and tells only this listener.
            view.setOnClickListener(v -> listener.onViewClick(viewId, v));
        }
        return this;
    }

    private void addListener(ShowcaseListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void show() {
        // Showing an overlay that is already attached, or showing over a finishing activity, does
        // nothing.
        if (overlay == null || overlay.getParent() != null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private void closeAndNotify(int viewId, View view, Iterable<ShowcaseListener> toTell) {
        // The guide is removed before any listener runs.
        hide();
        for (ShowcaseListener listener : toTell) {
            listener.onViewClick(viewId, view);
        }
    }

    private static int idOf(Context context, String name) {
        // getIdentifier returns 0 when the app has no id of that name; a generated id is then used
        // so the view still has an id.
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    /**
     * The dimmed layer: it holds the text box and is the view added to the content.
     */
    @SuppressLint("ViewConstructor")
    private final class ShowcaseView extends FrameLayout {

        final TextView title;
        final TextView description;
        final TextView language;
        private final LinearLayout box;
        /**
         * Paint for the dimmed path; the hole in the path is left unpainted.
         */
        private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * The hole in this layer's coordinates; it is also the hit area for target taps.
         */
        private final RectF hole = new RectF();
        private final float density;

        ShowcaseView(Activity context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            setId(idOf(context, "overlay"));
            // A ViewGroup skips onDraw unless this flag is cleared, and the dim is drawn in
            // onDraw.
            setWillNotDraw(false);
            setClickable(true);
            // Elevation draws the layer above sibling views that have less elevation.
            setElevation(24 * density);
            dim.setColor(0xCC000000);

            int pad = dp(16);
            box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(pad, pad, pad, pad);
            title = text(context, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            description = text(context, 15);
            description.setPadding(0, dp(8), 0, dp(16));
            box.addView(title);
            box.addView(description);

            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            language = text(context, 14);
            language.setId(idOf(context, "tvShowCaseLanguage"));
            language.setPaintFlags(language.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            language.setPadding(0, dp(8), dp(8), dp(8));
            language.setVisibility(View.INVISIBLE);
            // Width 0 with weight 1 lets the label take the rest of the row, pushing skip to the
            // end.
            row.addView(language, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView skip = text(context, 14);
            skip.setId(idOf(context, "btnSkip"));
            skip.setText("SKIP");
            skip.setTypeface(Typeface.DEFAULT_BOLD);
            skip.setPadding(dp(16), dp(8), dp(16), dp(8));
            GradientDrawable border = new GradientDrawable();
            border.setStroke(dp(1), Color.WHITE);
            border.setCornerRadius(dp(4));
            skip.setBackground(border);
            // Skip closes the guide and tells every listener, passing the skip view's id.
            skip.setOnClickListener(v -> closeAndNotify(v.getId(), v, listeners));
            row.addView(skip);
            box.addView(row);
            // FrameLayout first places the box at the top; onLayout then moves it beside the hole.
            addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private TextView text(Context context, int sp) {
            TextView view = new TextView(context);
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            return view;
        }

        private int dp(int dp) {
            return Math.round(dp * density);
        }

        /** Finds the target's place in this layer, cuts the hole there and puts the texts beside it. */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int[] targetPos = new int[2];
            int[] ownPos = new int[2];
            // Both positions are window coordinates, so their difference is the target's offset
            // inside this layer.
            target.getLocationInWindow(targetPos);
            getLocationInWindow(ownPos);
            float l = targetPos[0] - ownPos[0];
            float t = targetPos[1] - ownPos[1];
            hole.set(l, t, l + target.getWidth(), t + target.getHeight());
            if (shape == SHAPE_CIRCLE) {
                // A circle around the target's larger side: a 100x40 target gets radius 50 about
                // its centre.
                float r = Math.max(hole.width(), hole.height()) / 2f;
                float cx = hole.centerX();
                float cy = hole.centerY();
                hole.set(cx - r, cy - r, cx + r, cy + r);
            }
            // A negative inset grows the hole by margin on every side.
            hole.inset(-margin, -margin);
            path.reset();
            // With EVEN_ODD filling, the hole inside the full rectangle stays unfilled.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (shape == SHAPE_CIRCLE) {
                path.addOval(hole, Path.Direction.CW);
            } else {
                path.addRoundRect(hole, dp(8), dp(8), Path.Direction.CW);
            }

            // Uses the height from the measure pass; the box keeps the full width of the layer.
            int h = box.getMeasuredHeight();
            // A hole in the upper half puts the box 8 dp below it, otherwise 8 dp above it. For
            // example, with a 2000 px layer and a hole from 200 to 300, the box starts at 300 plus
            // 8 dp.
            int y = hole.centerY() < getHeight() / 2f ? (int) hole.bottom + dp(8) : (int) hole.top - dp(8) - h;
            // Clamps the box inside the layer, so near an edge it may cover the hole.
            y = Math.max(0, Math.min(y, getHeight() - h));
            box.layout(0, y, getWidth(), y + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, dim);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only the finger lifting acts; returning true for the down event is what brings the
            // up event here.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // The test uses the hole's bounding rectangle, so a lift in the corners around a
                // round hole also counts as a target tap.
                if (hole.contains(event.getX(), event.getY()) && targetListener != null) {
                    Set<ShowcaseListener> one = new LinkedHashSet<>();
                    one.add(targetListener);
                    // Only the target listener hears a target tap, with targetClickId and the
                    // target view.
                    closeAndNotify(targetClickId, target, one);
                } else {
                    // Any other lift closes the guide with the overlay's own id and tells every
                    // listener.
                    closeAndNotify(getId(), this, listeners);
                }
            }
            // Consuming every event keeps touches from reaching the content underneath, the target
            // included.
            return true;
        }
    }
}
