// Stand-in for an outside alphabet index list view (an IndexFastScrollRecyclerView-style view used by layout filter_fragment as `recyclerView`).
package stubs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with an index bar drawn along its right side, listing the sections of an adapter
 * that is a SectionIndexer. Touching or dragging along the bar scrolls the list to
 * getPositionForSection of the letter under the finger (highlighted while touched, if enabled).
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    private boolean barVisible = true, highlightVisible;
    private int barColor = 0x22000000, textColor = 0xFF444444, highlightColor = 0xFF14B393;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private String[] sections = new String[0];
    private int touchedSection = -1;
    private boolean touching;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexBarVisibility(boolean visible) {
        barVisible = visible;
        invalidate();
    }

    public void setIndexBarColor(String color) {
        barColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarTextColor(String color) {
        textColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexbarHighLateTextColor(String color) {
        highlightColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarHighLateTextVisibility(boolean visible) {
        highlightVisible = visible;
        invalidate();
    }

    private SectionIndexer indexer() {
        return barVisible && getAdapter() instanceof SectionIndexer ? (SectionIndexer) getAdapter() : null;
    }

    /** Reads the sections and places the bar; false when there is no bar to show. */
    private boolean layoutBar() {
        SectionIndexer indexer = indexer();
        Object[] found = indexer == null ? null : indexer.getSections();
        sections = new String[found == null ? 0 : found.length];
        for (int i = 0; i < sections.length; i++) sections[i] = String.valueOf(found[i]);
        float density = getResources().getDisplayMetrics().density;
        float margin = 4 * density;
        bar.set(getWidth() - margin - 20 * density, margin, getWidth() - margin, getHeight() - margin);
        return sections.length > 0 && bar.height() > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!layoutBar()) return;
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(barColor);
        canvas.drawRoundRect(bar, 6 * density, 6 * density, paint);
        float cell = bar.height() / sections.length;
        paint.setTextSize(Math.min(12 * getResources().getDisplayMetrics().scaledDensity, cell * 0.8f));
        for (int i = 0; i < sections.length; i++) {
            boolean highlighted = highlightVisible && i == touchedSection;
            paint.setColor(highlighted ? highlightColor : textColor);
            paint.setTypeface(highlighted ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float baseline = bar.top + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(sections[i], bar.centerX(), baseline, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && onBar(e)) return true;
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!touching && !(e.getActionMasked() == MotionEvent.ACTION_DOWN && onBar(e))) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                if (layoutBar()) {
                    int section = (int) ((e.getY() - bar.top) / (bar.height() / sections.length));
                    section = Math.max(0, Math.min(sections.length - 1, section));
                    if (section != touchedSection) {
                        touchedSection = section;
                        scrollToSection(section);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                touchedSection = -1;
                break;
        }
        invalidate();
        return true;
    }

    private boolean onBar(MotionEvent e) {
        return layoutBar() && bar.contains(e.getX(), e.getY());
    }

    private void scrollToSection(int section) {
        SectionIndexer indexer = indexer();
        if (indexer == null) return;
        int position = indexer.getPositionForSection(section);
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }
}
