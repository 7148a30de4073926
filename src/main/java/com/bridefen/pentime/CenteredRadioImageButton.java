/*
 * Radio button that shows its button image centered in the whole view instead of at the usual
 * leading spot. The constructor saves the drawable set by android:button and hides the built-in
 * one. onDraw lets RadioButton draw first, then draws the saved drawable on top, shrunk to fit if
 * needed.
 */
package com.bridefen.pentime;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CenteredRadioImageButton extends RadioButton {

    Drawable image;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CenteredRadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                com.lanlerex.drawapp.R.styleable.CompoundButton, 0, 0);

        int resID = a.getResourceId(
                com.lanlerex.drawapp.R.styleable.CompoundButton_android_button, -1);

        // -1, the default passed above, means no android:button attribute, so onDraw adds nothing.
        if (resID == -1)
            image = null;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            image = getResources().getDrawable(resID, context.getTheme());
        else
            image = getResources().getDrawable(resID);

        // A transparent button keeps RadioButton from drawing the image at its usual spot.
        this.setButtonDrawable(android.R.color.transparent);

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (image != null) {

            // Copies the checked and pressed state so a selector drawable shows the matching
            // image.
            image.setState(getDrawableState());

            final int imageH = image.getIntrinsicHeight();
            final int imageW = image.getIntrinsicWidth();

            final int width = getWidth();
            final int height = getHeight();

            float scale = 1.0f;
            // Only shrinks, using the tighter ratio to keep proportions: a 200x100 image in a
            // 100x100 view gets 0.5, giving bounds 0,25 to 100,75.
            if (imageW > width || imageH > height)
                scale = Math.min((float) width / (float) imageW,
                        (float) height / (float) imageH);

            final int dx = (int) ((width - (imageW * scale)) * 0.5f + 0.5f);
            final int dy = (int) ((height - (imageH * scale)) * 0.5f + 0.5f);

            image.setBounds(dx, dy, (int) (dx + (imageW * scale)),
                    (int) (dy + imageH * scale + 0.5f));
            image.draw(canvas);
        }
    }
}
