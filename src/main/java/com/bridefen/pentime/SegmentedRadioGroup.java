package com.bridefen.pentime;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The bar of colour buttons. Each button's own background shows which one is checked.
 */
public class SegmentedRadioGroup extends RadioGroup {
    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
