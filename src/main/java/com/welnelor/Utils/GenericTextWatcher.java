package com.welnelor.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a phone number field as XXX-XXX-XXXX while typing, like Utils.setWatcher, but with its
 * own re-entry flag per field. The cursor keeps its distance from the end of the text.
 */
public class GenericTextWatcher implements TextWatcher {
    private EditText editText;
    private boolean isFormatting = false;

    public GenericTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isFormatting) return;
        String text = editable.toString();
        // Characters after the cursor, so the cursor can be put back at the same place.
        int fromEnd = text.length() - editText.getSelectionEnd();
        String digits = text.replace("-", "");
        String formatted;
        if (digits.length() > 6) {
            formatted = digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6);
        } else if (digits.length() > 3) {
            formatted = digits.substring(0, 3) + "-" + digits.substring(3);
        } else {
            formatted = digits;
        }
        if (!formatted.equals(text)) {
            // setText runs this watcher again; the flag makes that call return at once.
            isFormatting = true;
            editText.setText(formatted);
            int selection = formatted.length() - fromEnd;
            editText.setSelection(selection >= 0 && selection <= formatted.length() ? selection : formatted.length());
            isFormatting = false;
        }
    }
}
