/*
 * A LinearLayout that keeps the stock measuring and layout. On each size change it posts a task to
 * a Handler, so the task runs as a later message instead of inside onSizeChanged.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CResizeLayout extends LinearLayout {



    public CResizeLayout(Context context) {
        super(context);
    }
    
    public CResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Created while the fields are initialised, so it binds to the looper of the thread that
     * constructs the view, normally the main thread.
     */
    private Handler handler = new Handler();
    private static final int RIGHT_ANGLE = 90;
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Posting defers the task until the current layout pass has returned, since a message is
        // handled only after the running one finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
