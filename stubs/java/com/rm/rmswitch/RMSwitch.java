// Stand-in for the RMSwitch library's RMSwitch (com.rm.rmswitch).
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

/** A switch that tells its observers each time its checked state changes (by tap or by code). */
public class RMSwitch extends Switch {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private List<RMSwitchObserver> observers;

    public RMSwitch(Context context) {
        super(context);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        if (observers == null) observers = new ArrayList<>();
        observers.add(observer);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // observers is null while the superclass constructor sets the initial state.
        if (changed && observers != null) {
            for (RMSwitchObserver observer : new ArrayList<>(observers)) observer.onCheckStateChange(this, checked);
        }
    }
}
