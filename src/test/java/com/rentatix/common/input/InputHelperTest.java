/*
 * Drives InputHelper's static calls on a started GameActivity. It reads the results back from the
 * content view, the soft input state, the clipboard and the log, where ShadowNative writes each
 * notification as its name, a space and its data. InputHelper keeps its measured heights in static
 * fields, so setUp zeroes them and tearDown closes any overlay, keeping one test's state out of
 * the next. A keyboard is imitated by shrinking the display height and laying out again.
 */
package com.rentatix.common.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import com.lastdivision.survivalwar.GameActivity;
import com.lastdivision.survivalwar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The native side's input calls, made on the started GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class InputHelperTest {
    private GameActivity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        // Zeroed before the activity is built, so any measuring starts from this test's layout.
        InputHelper.rootViewVisibleHeight = 0;
        InputHelper.originalViewHeight = 0;
        InputHelper.widgetHeight = 0;
        InputHelper.panelHeight = 0;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() throws Exception {
        // Removes any overlay and lets its pending timers run, so nothing carries over to the next
        // test.
        InputHelper.closeEditText();
        settle();
    }

    /** Runs the main looper, giving the 1 ms timers of adjustPosition their turn. */
    private static void settle() throws InterruptedException {
        // Ten rounds of idling and 20 ms sleeps let delayed posts fall due and run.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The keyboard takes the screen below visibleHeight. */
    private void keyboard(int visibleHeight) throws InterruptedException {
        // The default display here is 320 by 470. A smaller height leaves the rest of the screen
        // hidden, as a keyboard would.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visibleHeight);
        // A new layout pass makes the changed visible height take effect.
        content.requestLayout();
        settle();
    }

    /**
     * Returns the first InputWidget child of the content view, or null when no overlay is
     * attached.
     */
    private InputWidget widget() {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof InputWidget) {
                return (InputWidget) content.getChildAt(i);
            }
        }
        return null;
    }

    private InputWidget open() throws InterruptedException {
        InputHelper.openEditText();
        settle();
        // Drops the log lines written while opening, so the checks see only what the test itself
        // causes.
        ShadowLog.clear();
        return widget();
    }

    private static List<String> notifications() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Native")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Counts the log lines for tag whose message contains text.
     */
    private static int logsWith(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    private boolean softInputVisible() {
        return shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
    }

    @Test
    public void keyboardShowAndHideAreNotified() throws Exception {
        // A 100-pixel drop from 470 to 370 sends no notification.
        keyboard(370);
        assertTrue(notifications().isEmpty());

        // At 220 the hidden part is 470 - 220 = 250 pixels. It is reported as the keyboard height,
        // with the full width of 320.
        keyboard(220);
        assertEquals(1, notifications().size());
        assertEquals("ui_keyboard_did_show {\"screen_width\":320,\"screen_height\":470,\"width\":320,\"height\":250}",
                notifications().get(0));

        // Returning to the full height reports the hide with empty data.
        keyboard(470);
        assertEquals("ui_keyboard_did_hide ", notifications().get(1));
    }

    @Test
    public void openEditTextShowsOneOverlayWithTheTextCut() throws Exception {
        // With a null text and a limit of 10, the field stays empty and the counter reads 0/10.
        InputHelper.openEditText(null, 10);
        settle();
        InputWidget widget = widget();
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertTrue(widget.isEnabled());
        assertEquals("0/10", widget.getTextView().getText().toString());

        // The 11-character text is cut to its first 5 characters, hello, so the counter reads 5/5.
        // The call without arguments that follows keeps that text.
        InputHelper.openEditText("hello world", 5);
        InputHelper.openEditText();
        settle();
        // Opening again reuses the same widget instead of adding a second one.
        assertSame(widget, widget());
        assertEquals("hello", widget.getEditText().getText().toString());
        assertEquals("5/5", widget.getTextView().getText().toString());
        // ShadowLog was not cleared, so this count covers all three open calls, and only one
        // input_method log line was written.
        assertEquals(1, logsWith("AOMSDK", "input_method"));
    }

    @Test
    public void typingUpdatesTheCounterAndNotifies() throws Exception {
        InputWidget widget = open();
        widget.getEditText().append("abc");
        // 500 is the limit that openEditText applies when called without arguments.
        assertEquals("3/500", widget.getTextView().getText().toString());
        // The notification data is the JSON object holding the whole text.
        assertEquals("ui_input_text_updated {\"text\":\"abc\"}", notifications().get(0));
    }

    @Test
    public void focusChangesAreNotified() throws Exception {
        InputWidget widget = open();
        widget.getButton().requestFocus();
        widget.getEditText().requestFocus();
        // Moving focus to the button and then back gives lost before got, both with empty data.
        assertEquals("ui_input_lost_focus ", notifications().get(0));
        assertEquals("ui_input_got_focus ", notifications().get(1));
    }

    @Test
    public void doneButtonSendsTheTextAndClosesTheKeyboard() throws Exception {
        InputWidget widget = open();
        widget.getEditText().setText("my name");
        // The keyboard is opened before the logs are cleared, so only the click's notifications
        // are read.
        InputHelper.openKeyboard();
        ShadowLog.clear();

        widget.getButton().performClick();
        settle();
        List<String> sent = notifications();
        // The text is sent first, lost focus follows later and the keyboard hide comes last. After
        // that the field is empty and the keyboard is closed.
        assertEquals("ui_input_text_done {\"text\":\"my name\"}", sent.get(0));
        assertTrue(sent.indexOf("ui_input_lost_focus ") > 0);
        assertEquals("ui_keyboard_did_hide ", sent.get(sent.size() - 1));
        assertEquals("", widget.getEditText().getText().toString());
        assertFalse(softInputVisible());
    }

    @Test
    public void showAndHideActOnTheExistingOverlayOnly() throws Exception {
        // Before any open, both calls do nothing and add no widget.
        InputHelper.showEditText();
        InputHelper.hideEditText();
        assertNull(widget());

        InputWidget widget = open();
        InputHelper.hideEditText();
        // Hiding makes the overlay invisible and disabled, so it takes no input.
        assertEquals(View.INVISIBLE, widget.getVisibility());
        assertFalse(widget.isEnabled());
        InputHelper.showEditText();
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertTrue(widget.isEnabled());
    }

    @Test
    public void closeEditTextRemovesTheOverlayAndClosesTheKeyboard() throws Exception {
        open();
        InputHelper.openKeyboard();
        InputHelper.closeEditText();
        // showEditText after closing must not bring the overlay back.
        InputHelper.showEditText();
        settle();
        assertNull(widget());
        assertFalse(softInputVisible());
    }

    @Test
    public void panelMovesAboveTheKeyboardOnTheNextTick() throws Exception {
        InputWidget widget = open();
        View panel = widget.findViewById(R.id.inputPanel);
        // At the full 470-pixel height, the panel sits one pixel above the bottom: y = 470 - panel
        // height - 1.
        assertEquals(470 - panel.getHeight() - 1, ((AbsoluteLayout.LayoutParams) panel.getLayoutParams()).y);

        keyboard(270);
        // Right after adjustPosition, the panel is hidden at y 0. The move happens on a later
        // tick.
        widget.adjustPosition();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(0, ((AbsoluteLayout.LayoutParams) panel.getLayoutParams()).y);

        widget.getButton().requestFocus();
        // After settling, the panel is visible at 270 - height - 1, just above the keyboard, and
        // focus has returned to the edit text from the button.
        settle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(270 - panel.getHeight() - 1, ((AbsoluteLayout.LayoutParams) panel.getLayoutParams()).y);
        assertTrue(widget.getEditText().hasFocus());
    }

    @Test
    public void keyboardOpensAndClosesForTheEditText() throws Exception {
        open();
        InputHelper.openKeyboard();
        assertTrue(softInputVisible());
        InputHelper.closeKeyboard();
        assertFalse(softInputVisible());
    }

    @Test
    public void copyToClipboardPutsTheTrimmedText() {
        // Spaces at both ends are dropped, and the clip's label is the app's package name.
        InputHelper.copyToClipboard("  code 1234  ");
        ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("code 1234", clip.getItemAt(0).getText().toString());
        assertEquals(activity.getPackageName(), clip.getDescription().getLabel());

        // A null text throws nothing to the caller; the NullPointerException is logged once
        // through Net.
        InputHelper.copyToClipboard(null);
        assertEquals(1, logsWith("Net", "NullPointerException"));
    }

    @Test
    public void setMaxLengthLimitsTheExistingEditText() throws Exception {
        InputWidget widget = open();
        // The new limit applies to the widget that is already open, so six characters set are cut
        // to three.
        InputHelper.setMaxLength(3);
        widget.getEditText().setText("abcdef");
        assertEquals("abc", widget.getEditText().getText().toString());
    }
}
