/*
 * A TextView drawn with a synthetic bold stroke. Both constructors call setBold, which turns on
 * fake bold on the view's paint instead of loading a bold typeface. setMarquee can be called as
 * well to make the text scroll on one line.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 扩展TextView，使其拥有加粗字体功能
 */
public class BoldTextView extends TextView {

    public BoldTextView(Context context) {
        super(context);
        setBold(context);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBold(context);
    }

    private void loadBoldFont(Context context) {
        AssetManager mgr = context.getAssets();
        Typeface tf = Typeface.createFromAsset(mgr, "font/fzbold.ttf");
        setTypeface(tf);
    }

    /**
     * 将显示字体设为加粗型
     *
     * @param context
     */
    public void setBold(Context context) {
        // Fake bold thickens the glyph strokes while drawing, so it applies on top of whatever
        // typeface is already set.
        this.getPaint().setFakeBoldText(true);
    }

    public void setMarquee() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }
}
