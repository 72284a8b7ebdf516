/*
 * After each edit of the widget's text, rewrites the counter as length/max and sends the whole
 * text to native code inside a JSON object.
 */
package com.rentatix.common.input;

import android.text.Editable;
import android.text.TextWatcher;

import com.rentatix.common.Native;
import com.rentatix.common.Net;

import org.json.JSONObject;

/**
 * Keeps the widget's counter in step with its text and tells the native side of each change.
 */
public class EditTextEventListener implements TextWatcher {
    private final InputWidget inputWidget;

    public EditTextEventListener(InputWidget inputWidget) {
        this.inputWidget = inputWidget;
    }

    /**
     * Only afterTextChanged does any work. TextWatcher requires the other two callbacks.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A failure is logged rather than thrown, so an error here never escapes into the text
        // editing that called the watcher.
        try {
            // For example, typing abc with a limit of 500 shows 3/500.
            inputWidget.getTextView().setText(s.length() + "/" + inputWidget.getMaxLength());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", s.toString());
            Native.postNotification(InputHelper.UI_INPUT_TEXT_UPDATED, jsonObject);
        } catch (Exception e) {
            Net.logError(e);
        }
    }
}
