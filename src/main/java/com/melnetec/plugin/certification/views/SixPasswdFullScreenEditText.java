/*
 * Full-screen variant of the PIN field that draws six cells separated by thin vertical dividers
 * instead of gray dots, with a black dot in each filled cell. Cell size is computed again on every
 * draw rather than cached, and the left padding still moves the cursor after the last filled cell.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class SixPasswdFullScreenEditText extends SixPasswdDialogEditText {

    private static final int COLOR_DIVIDER = 0xffdbdbdb;

    public SixPasswdFullScreenEditText(Context context) {
        // Goes through the two-argument parent constructor once, then recolors the background
        // paint for the dividers.
        super(context, null);
        mPaintBackground.setColor(COLOR_DIVIDER);
    }

    public SixPasswdFullScreenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintBackground.setColor(COLOR_DIVIDER);
    }

    /** 绘制分割线和已输入位数的黑点 */
    @Override
    protected void drawPasswdDot(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();

        // A 1 dp divider, forced to at least 1 px on low-density screens.
        int dividerSize = (int) (1 * mDensity);
        if (dividerSize == 0) {
            dividerSize = 1;
        }

        // For a width of 600 at density 2 the divider is 2 and the cell is (600 − 10) / 6 = 98.
        // Dividers span x 98–100, 198–200 and so on, and the dots are centered at 49, 149 and so
        // on.
        int cubeSize = (width - (PASSWD_LENGTH - 1) * dividerSize) / PASSWD_LENGTH;

        int len = mInputText.length();
        // 绘制分割线
        for (int i = 0; i < PASSWD_LENGTH - 1; i++) {
            canvas.drawRect( (i +1) * cubeSize + i * dividerSize, 0, (i + 1) * (cubeSize + dividerSize), height, mPaintBackground);
        }

        //绘制黑点
        for (int i = 0; i < len; i++) {
            canvas.drawCircle(cubeSize / 2 + i * (cubeSize + dividerSize), height / 2, PASSWD_BLACK_DOT_SIZE * mDensity, mPaintForeground);
        }

        if (len == PASSWD_LENGTH) {
            // Top, right and bottom use the current paddings rather than the saved initial ones.
            setPadding(width, this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        } else {
            setPadding(len * (cubeSize + dividerSize) + mInitPaddingLeft, this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent's onDraw calls drawPasswdDot, so the override above is what gets drawn.
        super.onDraw(canvas);
    }
}
