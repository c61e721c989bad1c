/*
 * A full-screen loading overlay. init lays a translucent grey RelativeLayout over the view and
 * centers a 30 dp ImageView that runs the anim_loading frame animation from construction on.
 * Touches are consumed so nothing underneath reacts while the overlay is attached. dip2px converts
 * dp to pixels with rounding, either from the application's display metrics or from a given
 * context.
 */
package com.brironex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoadingView extends RelativeLayout {

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // The leading 33 is the ARGB alpha, so the grey is mostly transparent and the content
        // below stays visible.
        relativeLayout.setBackgroundColor(Color.parseColor("#33333333"));
        int size = LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        relativeLayout.setLayoutParams(layoutParams);
        ImageView bg = new ImageView(getContext());
        bg.setImageResource(R.drawable.anim_loading);
        layoutParams = new RelativeLayout.LayoutParams(dip2px(30), dip2px(30));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bg.setLayoutParams(layoutParams);
        // anim_loading must be an AnimationDrawable or this cast throws ClassCastException. The
        // animation starts immediately and is never stopped here.
        AnimationDrawable anim = (AnimationDrawable) bg.getDrawable();
        anim.start();
        relativeLayout.addView(bg);
        addView(relativeLayout);
        setEnabled(false);
    }

    public static int dip2px(float dpValue) {
        final float scale = MainApplication.getApplication().getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 30 dp at density
        // 2.75 gives 82.5 + 0.5 = 83.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super consumes every touch, so even the overlay's own
        // children receive none.
        return true;
    }
}
