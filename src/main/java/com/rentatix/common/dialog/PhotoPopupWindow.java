/*
 * Shows a full-screen popup with three buttons for taking a photo, picking from the library or
 * cancelling. The button labels come from static text fields on AOMSDK, and the click handlers
 * come from the caller. The constructor stores the three listeners before init runs, because init
 * wires them onto the buttons as it builds the content view. Releasing a touch above the button
 * panel dismisses the popup, and setBackgroundAlpha changes the transparency of the host
 * activity's window.
 */
package com.rentatix.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.rentatix.common.sdk.AOMSDK;
import com.lastdivision.survivalwar.R;

public class PhotoPopupWindow extends PopupWindow {
    private static final String TAG = PhotoPopupWindow.class.getSimpleName();

    private View.OnClickListener mCaptureListener;
    private View.OnClickListener mSelectListener;
    private View.OnClickListener mCancelListener;
    private Context mContext;
    private View mView;

    /**
     * Any of the listeners may be null; that button then gets a null click listener and its click
     * has no effect beyond dismiss logic elsewhere.
     */
    public PhotoPopupWindow(Activity context, View.OnClickListener selectListener, View.OnClickListener captureListener, View.OnClickListener cancelListener) {
        super(context);

        mContext = context;
        mCaptureListener = captureListener;
        mSelectListener = selectListener;
        mCancelListener = cancelListener;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the popup's own size comes from the setWidth
        // and setHeight calls below, which make it fill the screen.
        mView = inflater.inflate(R.layout.pop_select_item, null);
        Button captureBtn = mView.findViewById(R.id.icon_btn_camera);
        Button selectBtn = mView.findViewById(R.id.icon_btn_select);
        Button cancelBtn = mView.findViewById(R.id.icon_btn_cancel);
        // 设置按钮文字和监听
        captureBtn.setText(AOMSDK.btnTxtCamera);
        selectBtn.setText(AOMSDK.btnTxtLibrary);
        cancelBtn.setText(AOMSDK.btnTxtCancel);

        selectBtn.setOnClickListener(mSelectListener);
        captureBtn.setOnClickListener(mCaptureListener);
        cancelBtn.setOnClickListener(mCancelListener);

        // 设置弹出窗体的View
        setContentView(mView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获得焦点
        setFocusable(true);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.popwindow_anim_style);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);

        // 点击弹出面板上方的区域时关闭窗口
        mView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top is read on each touch, so it follows the current layout. For
                // example, with the panel top at 1200, a release at y 500 dismisses the popup,
                // while a release at y 1300 leaves it open.
                int panelTop = mView.findViewById(R.id.ll_pop).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < panelTop) {
                        dismiss();
                    }
                }
                // Returning true consumes every event, including ACTION_DOWN, which is needed for
                // this listener to receive the matching ACTION_UP.
                return true;
            }
        });
    }

    /**
     * 设置窗口显示的透明度
     *
     * @param bgAlpha 透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // The cast holds because the constructor only accepts an Activity. For example, 0.5 makes
        // the window half transparent and 1.0 makes it fully opaque again.
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity)mContext).getWindow().setAttributes(lp);
    }
}
