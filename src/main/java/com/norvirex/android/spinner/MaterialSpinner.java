/*
 * Makes a text view act as a dropdown. setItems copies the caller's list into items and shows the
 * first entry. A click runs expand, which builds one ListPopupWindow over that same items list and
 * reuses it until setItems discards it. A tapped row sets the text, closes the popup and then
 * reaches the listener.
 */
package com.norvirex.android.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dropdown: shows the selected item with an arrow and, on a tap, a list of all items under
 * itself. Picking an item selects it and tells the OnItemSelectedListener. setItems selects the
 * first item without telling the listener.
 */
public class MaterialSpinner extends AppCompatTextView {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    /**
     * Owned by the view and refilled by setItems, so later changes to the caller's list do not
     * show here; the popup adapter reads this same list.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Stored with an unchecked cast, so items are handed over as Object; a listener typed for
     * another element class fails only when it uses the item.
     */
    private OnItemSelectedListener<Object> listener;
    private ListPopupWindow popup;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The arrow takes the text colour from construction time and is 10dp square: at density 2
        // that is 20 px. It goes in the end slot, so in right-to-left layouts it sits on the left.
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, new Arrow(getCurrentTextColor(),
                Math.round(10 * getResources().getDisplayMetrics().density)), null);
        setOnClickListener(v -> expand());
    }

    public <T> void setItems(@NonNull List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        // Dropping the popup makes the next expand build a fresh adapter for the new items.
        popup = null;
        if (this.items.isEmpty()) {
            setText(null);
        } else {
            // select only sets the text, so the first item is chosen without calling the listener.
            select(0);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = (OnItemSelectedListener<Object>) listener;
    }

    private void select(int position) {
        // String.valueOf shows a null item as the text "null", not as an empty field.
        setText(String.valueOf(items.get(position)));
    }

    private void expand() {
        // Nothing opens for an empty or disabled spinner, so the popup is never built over no
        // rows.
        if (items.isEmpty() || !isEnabled()) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
            popup.setOnItemClickListener((parent, view, position, id) -> {
                select(position);
                popup.dismiss();
                if (listener != null) {
                    // The item is read from items at the clicked position after select has already
                    // updated the text.
                    listener.onItemSelected(this, position, id, items.get(position));
                }
            });
        }
        popup.show();
    }

    /** The small downward triangle drawn at the end of the spinner. */
    private static final class Arrow extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int size;

        Arrow(int color, int size) {
            this.size = size;
            paint.setColor(color);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            android.graphics.Rect b = getBounds();
            // The triangle spans the middle half of the bounds: for bounds 0..20 its base is at y
            // 5 and its tip at y 15.
            float top = b.top + b.height() / 4f;
            path.reset();
            path.moveTo(b.left, top);
            path.lineTo(b.right, top);
            path.lineTo(b.centerX(), b.bottom - b.height() / 4f);
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
