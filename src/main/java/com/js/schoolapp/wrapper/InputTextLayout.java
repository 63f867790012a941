/*
 * Wraps a TextInputEditText that the constructor creates and adds as a child, and forwards the
 * text, input type, length, padding, line and gravity settings to it. Callers set the hint on the
 * layout itself, as the tests read it with getHint, and get and set the text through getText and
 * setText.
 */
package com.js.schoolapp.wrapper;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.LinearLayout;

/**
 * A TextInputLayout that creates its own edit text and forwards the text settings to it, so
 * screens can build input fields in code.
 */
public class InputTextLayout extends TextInputLayout {

    TextInputEditText editText;

    public InputTextLayout(Context context) {
        super(context);
        editText = new TextInputEditText(getContext());
        // Added as a child, so TextInputLayout uses it as its edit text and floats the layout's
        // hint over it; matching width makes it fill the field.
        addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Keeps a password field masked, whichever of this and setInputType comes first.
     */
    public void setSingleLine() {
        TransformationMethod masking = editText.getTransformationMethod();
        // setSingleLine installs a single-line transformation in place of the current one, which
        // would drop the password mask saved just above.
        editText.setSingleLine();
        if (masking instanceof PasswordTransformationMethod)
            editText.setTransformationMethod(masking);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setRawInputType(int type) {
        // Unlike setInputType, this sets the type without changing how keys are handled or the
        // text is shown.
        editText.setRawInputType(type);
    }

    public void setMaxLength(int length) {
        // The new array replaces every filter set before, so a later call drops the earlier length
        // limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setInnerPadding(int left, int top, int right, int bottom) {
        editText.setPadding(left, top, right, bottom);
    }

    public void setMinLines(int lines) {
        editText.setMinLines(lines);
    }

    public void setMaxLines(int lines) {
        editText.setMaxLines(lines);
    }

    public void setTextGravity(int gravity) {
        editText.setGravity(gravity);
    }
}
