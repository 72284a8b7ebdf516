/*
 * Holds the on-screen input bar: an edit text, a character counter, a send button and an
 * absolutely positioned panel that is kept just above the soft keyboard. Layout listeners store
 * the widget and panel heights in InputHelper's static fields and call adjustPosition when either
 * height changes. Positioning takes two steps. adjustPosition hides the panel at the top and sets
 * adjusting, and a timer then calls InputHelper.adjustKeyboard on the UI thread, which reaches
 * doAdjustKeyboard to place the panel. Focus changes and the send button report to the native side
 * through Native.postNotification.
 */
package com.rentatix.common.input;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentatix.common.Native;
import com.rentatix.common.Net;
import com.lastdivision.survivalwar.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InputWidget extends FrameLayout {
    /**
     * True between the two positioning steps. It stops adjustPosition from starting again and
     * makes doAdjustKeyboard do nothing unless adjustPosition started the move.
     */
    private boolean adjusting = false;
    private EditText editText;
    private TextView textView;
    private Button button;
    /**
     * Reported by getMaxLength; the edit text gets a LengthFilter only through setMaxLength.
     */
    private int maxLength = 500;
    private AbsoluteLayout inputPanel;

    public InputWidget(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.input, this, true);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Skips layout passes where the height is unchanged, so the panel is
                    // repositioned only on a real size change.
                    if (InputHelper.widgetHeight == getHeight()) {
                        return;
                    }

                    InputHelper.widgetHeight = getHeight();
                    adjustPosition();
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });

        editText = findViewById(R.id.inputEditText);
        editText.addTextChangedListener(new EditTextEventListener(this));
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.i("EditText", "got focus");
                    Native.postNotification(InputHelper.UI_INPUT_GOT_FOCUS);
                } else {
                    Log.i("EditText", "lost focus");
                    Native.postNotification(InputHelper.UI_INPUT_LOST_FOCUS);
                }
            }
        });

        button = findViewById(R.id.inputButton);
        // Each step has its own try block, so a failure in one still lets the later steps run. The
        // text is read and sent first, before the field is cleared.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", editText.getText().toString());

                    Native.postNotification(InputHelper.UI_INPUT_TEXT_DONE, jsonObject);
                } catch (JSONException e) {
                    Net.logError(e);
                } catch (Exception e) {
                    Net.logError(e);
                }

                try {
                    editText.clearFocus();
                    editText.getRootView().clearFocus();
                    Native.postNotification(InputHelper.UI_INPUT_LOST_FOCUS);
                } catch (Exception e) {
                    Net.logError(e);
                }

                try {
                    editText.setText("");
                    InputHelper.closeKeyboard();
                    // The click arrives on the UI thread, so closeKeyboard acts at once; the hide
                    // notification is also posted directly here.
                    Native.postNotification(InputHelper.UI_KEYBOARD_DID_HIDE);
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });

        textView = findViewById(R.id.inputTextNum);
        // Before the widget is attached, getRootView returns the widget itself, so the panel is
        // found inside the inflated layout.
        inputPanel = getRootView().findViewById(R.id.inputPanel);

        inputPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (InputHelper.panelHeight == inputPanel.getHeight()) {
                        return;
                    }

                    InputHelper.panelHeight = inputPanel.getHeight();

                    // A new panel height asks for a fresh layout of the widget, then repositions
                    // the panel.
                    requestLayout();
                    adjustPosition();
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public Button getButton() {
        return button;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Returns early until both heights are measured. The target top of the panel is the visible
     * frame's bottom minus the panel height minus 1; for example, a bottom of 1200 and a panel
     * height of 150 give 1049.
     */
    public void adjustPosition() {
        if (adjusting) {
            return;
        }

        if (inputPanel == null) {
            return;
        }

        if (InputHelper.widgetHeight <= 0) {
            return;
        }

        if (InputHelper.panelHeight <= 0) {
            return;
        }

        // This is the root view passed to InputHelper.init; its getRootView is the top of the
        // window's view hierarchy.
        View rootView = InputHelper.getRootView().getRootView();

        if (rootView == null) {
            return;
        }

        int viewHeight = rootView.getHeight();

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int rectHeight = r.bottom;

        Log.i("adjustPosition", "viewHeight " + viewHeight + " rectHeight " + rectHeight + " widgetHeight " + InputHelper.widgetHeight + " panelHeight " + InputHelper.panelHeight);

        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) inputPanel.getLayoutParams();

        if (layoutParams == null) {
            return;
        }

        // The panel already sits at the target, so nothing moves.
        if (layoutParams.y == rectHeight - InputHelper.panelHeight - 1) {
            return;
        }

        // Hide the panel at the top, then move it above the keyboard on the next tick
        layoutParams.y = 0;
        // The panel is moved to the top and made invisible while the layout settles, so it is not
        // seen at a stale position.
        inputPanel.setLayoutParams(layoutParams);
        inputPanel.setVisibility(View.INVISIBLE);
        getRootView().requestLayout();
        adjusting = true;

        // One-shot timer with a 1 ms delay, ended once it has run. It runs off the UI thread, so
        // the second step is posted back to the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling stops the timer's background thread once its single task has run.
                timer.cancel();
                if (InputHelper.getActivity() == null) {
                    return;
                }

                InputHelper.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputHelper.adjustKeyboard();
                        } catch (Exception e) {
                            Net.logError(e);
                        }
                    }
                });
            }
        }, 1);
    }

    /**
     * Second positioning step; adjusting is cleared only at the end, after the panel has been
     * moved. For example, a view height of 2000, a frame bottom of 1200 and a panel height of 150
     * give y 1049. The difference of 800 is at least 100, so the edit text also requests focus.
     */
    public void doAdjustKeyboard() {
        if (!adjusting) {
            return;
        }

        if (inputPanel == null) {
            return;
        }

        if (InputHelper.widgetHeight <= 0) {
            return;
        }

        if (InputHelper.panelHeight <= 0) {
            return;
        }

        View rootView = InputHelper.getRootView().getRootView();

        if (rootView == null) {
            return;
        }

        int viewHeight = rootView.getHeight();

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int rectHeight = r.bottom;

        Log.i("doAdjustKeyboard", "viewHeight " + viewHeight + " rectHeight " + rectHeight + " panelHeight " + InputHelper.panelHeight);

        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) inputPanel.getLayoutParams();

        if (layoutParams.y == rectHeight - InputHelper.panelHeight - 1) {
            return;
        }

        layoutParams.y = rectHeight - InputHelper.panelHeight - 1;
        inputPanel.setLayoutParams(layoutParams);
        inputPanel.setVisibility(View.VISIBLE);

        // A gap under 100 between the full view height and the visible bottom means the keyboard
        // is down, so focus is not requested.
        int delta = Math.abs(viewHeight - rectHeight);
        if (delta >= 100) {
            editText.requestFocus();
        }

        adjusting = false;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Replaces every filter on the edit text with one LengthFilter; for example, 20 stops input
     * from going past 20 characters.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;

        InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
        editText.setFilters(filters);
    }
}
