/*
 * Links the native game side to a single text-input widget laid over the game activity, and
 * detects the soft keyboard. init stores the activity and root view and watches the visible
 * display frame. A large drop in visible height is reported as the keyboard showing and a large
 * rise as it hiding, both through Native.postNotification. Most public methods post their work to
 * the UI thread and return at once if init has not run. Those methods create, show, hide or remove
 * the widget and open or close the keyboard, and the widget's layout code reads and writes the
 * shared static height fields.
 */
package com.rentatix.common.input;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.rentatix.common.Native;
import com.rentatix.common.Net;
import com.rentatix.common.sdk.AOMSDK;
import com.lastdivision.survivalwar.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class InputHelper {
    private static final String TAG = InputHelper.class.getSimpleName();

    /**
     * Notification names sent through Native.postNotification, both here and from InputWidget.
     */
    public static final String UI_KEYBOARD_DID_SHOW = "ui_keyboard_did_show";
    public static final String UI_KEYBOARD_DID_HIDE = "ui_keyboard_did_hide";
    public static final String UI_INPUT_GOT_FOCUS = "ui_input_got_focus";
    public static final String UI_INPUT_LOST_FOCUS = "ui_input_lost_focus";
    public static final String UI_INPUT_TEXT_UPDATED = "ui_input_text_updated";
    public static final String UI_INPUT_TEXT_DONE = "ui_input_text_done";

    /**
     * Set only by init; the other methods read these fields through getActivity and getRootView.
     */
    private static GameActivity mActivity = null;
    private static View rootView = null;
    private static String clipboardText = "";
    private static InputWidget inputWidget = null;

    /**
     * The visible height used as the baseline for keyboard detection; 0 means no layout has been
     * measured yet.
     */
    public static int rootViewVisibleHeight = 0;
    /**
     * The first visible height ever measured, used to restore the baseline after the keyboard
     * hides.
     */
    public static int originalViewHeight = 0;
    /**
     * Written by InputWidget's layout listeners and read by its positioning code; 0 means not yet
     * measured.
     */
    public static int widgetHeight = 0;
    public static int panelHeight = 0;

    public static int viewHeight = 0;
    public static int rectHeight = 0;

    /**
     * root must be non-null, since its view tree observer is used at once; a failure here is only
     * logged.
     */
    public static void init(GameActivity activity, final View root) {
        try {
            mActivity = activity;
            rootView = root;

            // Copied into a final local so the anonymous listener can capture it; it is the same
            // view as the field.
            final View rootView = getRootView();
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The visible display frame excludes areas covered by system windows such as
                    // the soft keyboard, so its height shrinks while the keyboard is up.
                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    int visibleHeight = r.height();

                    // The first callback records both heights and returns, so detection starts
                    // only from the second layout change.
                    if (originalViewHeight == 0) {
                        originalViewHeight = visibleHeight;
                    }

                    if (rootViewVisibleHeight == 0) {
                        rootViewVisibleHeight = visibleHeight;
                        return;
                    }

                    //在键盘关闭的情况下复杂残留多次回调的情况
                    if (rootViewVisibleHeight == visibleHeight) {
                        return;
                    }

                    //在软键盘弹起的情况
                    if (rootViewVisibleHeight - visibleHeight > 200) {
                        // For example, with a baseline of 2000 and a visible height of 1200, the
                        // difference of 800 exceeds 200, so a show event reports a height of 800.
                        // Changes of 200 or less count as neither showing nor hiding and leave the
                        // baseline as it is.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("screen_width", rootView.getRootView().getWidth());
                            jsonObject.put("screen_height", rootView.getRootView().getHeight());
                            jsonObject.put("width", r.right);
                            jsonObject.put("height", rootViewVisibleHeight - visibleHeight);
                            Native.postNotification(UI_KEYBOARD_DID_SHOW, jsonObject.toString());
                            // The baseline moves to the reduced height only after the notification
                            // is posted. A further drop then needs another 200 pixels to be
                            // reported.
                            rootViewVisibleHeight = visibleHeight;
                        } catch (JSONException e) {
                            Net.logError(e);
                        } catch (Exception e) {
                            Net.logError(e);
                        }
                        return;
                    }

                    //在软键盘收起的情况
                    if (visibleHeight - rootViewVisibleHeight > 200) {
                        // For example, with a baseline of 1200 and a visible height of 2000, the
                        // rise of 800 exceeds 200, so a hide event is posted.
                        try {
                            Native.postNotification(UI_KEYBOARD_DID_HIDE);
                        } catch (Exception e) {
                            Net.logError(e);
                        }

                        // The baseline is reset to the first measured height rather than the
                        // current one. Later callbacks at that same height then return early at
                        // the equality check.
                        rootViewVisibleHeight = originalViewHeight;
                        return;
                    }
                }
            });
        } catch (Exception e) {
            Net.logError(e);
        }
    }

    public static GameActivity getActivity() {
        return mActivity;
    }

    public static View getRootView() {
        return rootView;
    }

    /**
     * Only re-shows a widget that already exists; unlike openEditText it never creates one.
     */
    public static void showEditText() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("show_edit_text");

                    if (inputWidget == null) {
                        return;
                    }

                    inputWidget.setEnabled(true);
                    inputWidget.setVisibility(View.VISIBLE);
                    inputWidget.adjustPosition();
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });
    }

    /**
     * The widget stays attached, only disabled and invisible; closeEditText is the method that
     * removes it.
     */
    public static void hideEditText() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("hide_edit_text");

                    if (inputWidget == null) {
                        return;
                    }

                    inputWidget.setEnabled(false);
                    inputWidget.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });
    }

    /**
     * Creates the widget on first use through initEditText, inside the UI-thread runnable because
     * that adds a view to the activity.
     */
    public static void openEditText() {
        Log.i(TAG, "openEditText");

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("open_edit_text");

                    initEditText();

                    if (inputWidget == null) {
                        return;
                    }

                    inputWidget.setEnabled(true);
                    inputWidget.setVisibility(View.VISIBLE);
                    inputWidget.adjustPosition();
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });
    }

    public static void openEditText(final String text, final int maxLength) {
        Log.i(TAG, "openEditText text " + text + " maxLength " + maxLength);

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("open_edit_text");

                    initEditText();

                    if (inputWidget == null) {
                        return;
                    }

                    inputWidget.setEnabled(true);
                    inputWidget.setVisibility(View.VISIBLE);
                    inputWidget.adjustPosition();
                    // The length filter is set before the text, so the initial text is cut to
                    // maxLength as well, and the counter counts what is shown. A null text shows
                    // as empty.
                    inputWidget.setMaxLength(maxLength);
                    inputWidget.getEditText().setText(text);
                    // For example, maxLength 8 and a 12-character text leave 8 characters in the
                    // field, so the counter reads "8/8".
                    inputWidget.getTextView().setText(inputWidget.getEditText().length() + "/" + inputWidget.getMaxLength());
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });
    }

    /**
     * Hides the keyboard, then detaches the widget and forgets it.
     */
    public static void closeEditText() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("close_edit_text");
                    // This already runs on the UI thread, so closeKeyboard's runOnUiThread runs
                    // its action at once, while the widget and its window token still exist.
                    closeKeyboard();

                    if (inputWidget == null) {
                        return;
                    }

                    // addContentView placed the widget in the activity's content container, which
                    // is cast to FrameLayout here; a failed cast is caught and logged.
                    FrameLayout layout = (FrameLayout) inputWidget.getParent();
                    layout.removeView(inputWidget);
                    // Clearing the field makes the next openEditText build a fresh widget.
                    inputWidget = null;
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });
    }

    /**
     * No activity check and no thread switch are done here, so callers must already be on the UI
     * thread; InputWidget's timer posts its call there.
     */
    public static void adjustKeyboard() {
        AOMSDK.sendInputLogEvent("adjust_keyboard");

        if (inputWidget == null) {
            return;
        }

        inputWidget.doAdjustKeyboard();
    }

    /**
     * Builds the widget at most once; later calls only log the event. It touches views and needs
     * mActivity set, so it must run on the UI thread after init.
     */
    public static void initEditText() {
        AOMSDK.sendInputLogEvent("init_edit_text");

        if (inputWidget != null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The widget is built with the application context and sized to full width and its own
        // content height.
        inputWidget = new InputWidget(mActivity.getApplicationContext());
        mActivity.addContentView(inputWidget, layoutParams);

        try {
            JSONObject jsonObject = new JSONObject();
            // The id of the current default input method is matched against the enabled input
            // methods to report its package, service and version. If none matches, only the id and
            // the device fields are sent.
            String inputId = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            jsonObject.put("current", inputId);

            InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();

            for (InputMethodInfo inputMethod : inputMethods) {
                if (!inputMethod.getId().equals(inputId)) {
                    continue;
                }

                jsonObject.put("package", inputMethod.getPackageName());
                jsonObject.put("service", inputMethod.getServiceName());

                PackageManager pm = mActivity.getPackageManager();
                PackageInfo info = null;

                try {
                    info = pm.getPackageInfo(inputMethod.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Net.logError(e);
                }

                // A failed package lookup reports version code 0 and an empty version name instead
                // of failing the whole event.
                jsonObject.put("version_code", info != null ? info.versionCode : 0);
                jsonObject.put("version_name", info != null ? info.versionName : "");
                // Stops at the first matching input method.
                break;
            }

            // Device model, Android release and SDK level are added whether or not an input method
            // was matched.
            jsonObject.put("model", android.os.Build.MODEL);
            jsonObject.put("os_version", android.os.Build.VERSION.RELEASE);
            jsonObject.put("os_build", String.valueOf(android.os.Build.VERSION.SDK_INT));

            AOMSDK.sendLogEvent("input_method", jsonObject);
        } catch (Exception e) {
            Net.logError(e);
        }
    }

    /**
     * Does nothing unless the widget and its edit text exist. SHOW_FORCED asks the input method
     * manager to show the keyboard for the edit text.
     */
    public static void openKeyboard() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("open_keyboard");

                    if (InputHelper.getActivity() == null) {
                        return;
                    }

                    if (inputWidget == null) {
                        return;
                    }

                    if (inputWidget.getEditText() == null) {
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager) InputHelper.getActivity().getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputWidget.getEditText(), InputMethodManager.SHOW_FORCED);
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });
    }

    /**
     * The keyboard is hidden through the edit text's window token, so the widget must still be
     * attached when this runs.
     */
    public static void closeKeyboard() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("close_keyboard");

                    if (InputHelper.getActivity() == null) {
                        return;
                    }

                    if (inputWidget == null) {
                        return;
                    }

                    if (inputWidget.getEditText() == null) {
                        return;
                    }

                    InputMethodManager imm = (InputMethodManager) InputHelper.getActivity().getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputWidget.getEditText().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });
    }

    /**
     * Leading and trailing whitespace is trimmed before copying, and the app's package name is
     * used as the clip label.
     */
    public static void copyToClipboard(final String text) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (InputHelper.getActivity() == null) {
                        return;
                    }

                    Context context = InputHelper.getActivity().getApplicationContext();

                    if (context == null) {
                        return;
                    }

                    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(context.getPackageName(), text.trim());
                    clipboard.setPrimaryClip(clip);
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });

    }

    /**
     * Changes only the edit text's length filter; the counter text is not refreshed here.
     */
    public static void setMaxLength(final int maxLength) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (InputHelper.getActivity() == null) {
                        return;
                    }

                    if (inputWidget == null) {
                        return;
                    }

                    inputWidget.setMaxLength(maxLength);
                } catch (Exception e) {
                    Net.logError(e);
                }
            }
        });
    }
}
