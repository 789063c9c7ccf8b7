/*
 * Drives a four-box PIN field from one hidden numeric EditText. init must run before
 * setPINListeners, which limits input to four password-style digits, starts listening for text
 * changes and makes a tap on any box open the keyboard on the hidden field. Each change redraws
 * the boxes through showDigits, and once four digits are in, completePin receives them; an
 * override that does not call super leaves the keyboard open.
 */
package com.norvirex.heroeseleven;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvirex.heroeseleven.util.Utils;

/**
 * Four-digit PIN entry: the digits are typed into a hidden EditText (id pin_hidden_edittext) and shown
 * one per box (ids pin_first_edittext..pin_forth_edittext), as dots unless the PIN is shown.
 */
public class PinActivity extends BaseActivity implements TextWatcher {

    public static final int PIN_LENGTH = 4;
    private static final String HIDDEN_DIGIT = "\u25CF";

    protected EditText mPinHiddenEditText;
    /**
     * Starts empty so showDigits draws nothing before init has run.
     */
    private TextView[] mPinDigits = new TextView[0];
    private boolean mShowPin;

    /**
     * Binds the PIN views of the current layout.
     */
    public void init() {
        mPinHiddenEditText = findViewById(R.id.pin_hidden_edittext);
        mPinDigits = new TextView[]{findViewById(R.id.pin_first_edittext), findViewById(R.id.pin_second_edittext),
                findViewById(R.id.pin_third_edittext), findViewById(R.id.pin_forth_edittext)};
    }

    public void setPINListeners() {
        // Does nothing unless init has bound the hidden field first.
        if (mPinHiddenEditText == null) {
            return;
        }
        mPinHiddenEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mPinHiddenEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        mPinHiddenEditText.addTextChangedListener(this);
        View.OnClickListener openKeyboard = v -> showKeyboard();
        for (TextView digit : mPinDigits) {
            if (digit != null) {
                digit.setOnClickListener(openKeyboard);
            }
        }
    }

    private void showKeyboard() {
        mPinHiddenEditText.requestFocus();
        // Puts the cursor after the typed digits so further typing appends and Backspace removes
        // the last one.
        mPinHiddenEditText.setSelection(mPinHiddenEditText.getText().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mPinHiddenEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows the typed digits, or dots in their place.
     */
    public void setVisibility(boolean show) {
        mShowPin = show;
        showDigits();
    }

    private void showDigits() {
        String pin = mPinHiddenEditText == null ? "" : mPinHiddenEditText.getText().toString();
        for (int i = 0; i < mPinDigits.length; i++) {
            if (mPinDigits[i] != null) {
                // With pin "12" and the PIN hidden, the boxes read ●, ●, empty, empty; boxes past
                // the typed length are cleared, which also wipes them after a deletion.
                mPinDigits[i].setText(i < pin.length() ? (mShowPin ? String.valueOf(pin.charAt(i)) : HIDDEN_DIGIT) : "");
            }
        }
    }

    /**
     * Called once all four digits are in.
     */
    public void completePin(String pin) {
        Utils.hideKeyboard(this, mPinHiddenEditText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showDigits();
        // The length filter caps input at four, so this fires each time the text reaches four
        // characters, including after deleting and retyping the last digit.
        if (s.length() == PIN_LENGTH) {
            completePin(s.toString());
        }
    }
}
