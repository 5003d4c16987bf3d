/*
 * A TextView that scrolls its text endlessly on a single line. Each constructor applies the
 * marquee settings, and isFocused always reports true.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoMarqueeTextView extends TextView {

    public AutoMarqueeTextView(Context context) {
        super(context);
        setMarquee();
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMarquee();
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMarquee();
    }

    /**
     * TextView runs its marquee only while the view counts as focused or selected, so returning
     * true keeps the text scrolling even when another view holds focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    public void setMarquee() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee loop forever.
        setMarqueeRepeatLimit(-1);
    }
}
