/*
 * Restricts an edit text to digits and a four-character limit, and reports the code through a
 * listener whenever the text reaches that length. clearCode empties the field for a new attempt.
 */
package com.milelix.recovery.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Numeric field for the 4-digit QR login code. The listener fires each time the field becomes
 * full.
 */
public class CodeInputView extends AppCompatEditText {

    public static final int CODE_LENGTH = 4;
    private OnCodeCompleteListener onCodeCompleteListener;

    public CodeInputView(Context context) {
        super(context);
        init();
    }

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps input at four, so a fifth digit is dropped and the listener does
        // not fire again until a digit is removed and re-entered.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change that leaves exactly four characters fires, including setText with
                // four digits; clearCode leaves zero, so it never fires.
                if (s.length() == CODE_LENGTH) {
                    // Called without a null check, so the listener must be set before four digits
                    // can be entered.
                    onCodeCompleteListener.onCodeComplete(s.toString());
                }
            }
        });
    }

    public void setOnCodeCompleteListener(OnCodeCompleteListener listener) {
        this.onCodeCompleteListener = listener;
    }

    public void clearCode() {
        setText("");
    }

    public interface OnCodeCompleteListener {
        void onCodeComplete(String code);
    }
}
