/*
 * Shows the photo popup at the bottom of a running GameActivity. It checks the three buttons'
 * labels and which listener each one calls, the dimming of the window behind, and closing when the
 * user touches above the panel.
 */
package com.rentatix.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lastdivision.survivalwar.GameActivity;
import com.lastdivision.survivalwar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPopupWindowTest {
    @Test
    public void popupOffersTheThreeChoicesAndClosesOnATouchAbove() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final List<String> clicked = new ArrayList<String>();
        // The listeners are passed in the order select, capture, cancel. The clicks below show
        // which button each is wired to.
        PhotoPopupWindow popup = new PhotoPopupWindow(activity,
                v -> clicked.add("select"), v -> clicked.add("capture"), v -> clicked.add("cancel"));
        View gameView = activity.findViewById(android.R.id.content);
        popup.showAtLocation(gameView, Gravity.BOTTOM, 0, 0);
        // Runs the pending main-thread work, so the popup is laid out and the panel's top position
        // is known.
        ShadowLooper.idleMainLooper();

        View view = popup.getContentView();
        Button camera = view.findViewById(R.id.icon_btn_camera);
        Button library = view.findViewById(R.id.icon_btn_select);
        Button cancel = view.findViewById(R.id.icon_btn_cancel);
        // The labels equal AOMSDK's default btnTxt values.
        assertEquals("Camera", camera.getText().toString());
        assertEquals("Library", library.getText().toString());
        assertEquals("Cancel", cancel.getText().toString());

        camera.performClick();
        library.performClick();
        cancel.performClick();
        // Camera calls the capture listener and Library the select listener.
        assertEquals(List.of("capture", "select", "cancel"), clicked);

        popup.setBackgroundAlpha(0.5f);
        // The alpha is applied to the activity window's attributes.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);

        // ll_pop's top is where the panel begins inside the popup's view. It must be above zero so
        // that a touch above it can be made.
        int top = view.findViewById(R.id.ll_pop).getTop();
        assertTrue(top > 0);
        // An up event one pixel below the panel's top lies inside the panel and keeps the popup
        // open.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, top + 1, 0));
        assertTrue(popup.isShowing());
        // One pixel above the top lies outside the panel, so the popup closes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, top - 1, 0));
        assertFalse(popup.isShowing());
    }
}
