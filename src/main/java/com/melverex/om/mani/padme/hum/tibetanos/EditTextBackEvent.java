/*
 * Catches the Back key in the text field before the soft keyboard takes it. It passes the raw text
 * to an optional listener, then rewrites the number field with id idInput so it never stays empty
 * or zero. The cursor is then placed at the end of the text.
 */
package com.melverex.om.mani.padme.hum.tibetanos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextBackEvent extends AppCompatEditText {

    /**
     * Optional callback, null until setOnEditTextImeBackListener is called; without it only the
     * number rewrite runs.
     */
    private EditTextImeBackListener mOnImeBack;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is handled, so one Back press rewrites the field once, not on both
        // down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            // The listener gets the text before it is rewritten below.
            if (mOnImeBack != null) mOnImeBack.onImeBack(this, this.getText().toString());
            // The view is looked up from this view, so it is found only when this view or a child
            // has that id.
            EditText mInput = findViewById(R.id.idInput);
            String str = this.getText().toString();
            // Empty text becomes "1"; so does any text that parses to 0, e.g. "000".
            if(str.isEmpty()) {
                mInput.setText("1", TextView.BufferType.EDITABLE);
            } else {
                // Leading zeros are dropped, so "007" becomes "7". A number too long for an int
                // counts as 0.
                Integer value;
                try {
                    value = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                if (value == 0) {
                    mInput.setText("1", TextView.BufferType.EDITABLE);
                } else {
                    mInput.setText(value.toString(), TextView.BufferType.EDITABLE);
                }
            }
            // setText does not keep the cursor at the end, so it is moved there here.
            mInput.setSelection(mInput.getText().length());
        }
        // The event still goes through normal dispatch, so it is not swallowed here.
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    public interface EditTextImeBackListener {
        void onImeBack(EditTextBackEvent ctrl, String text);
    }
}
