/*
 * Six-digit PIN field that keeps the typed digits in its own string instead of in the EditText's
 * text. Each edit appends the new characters to mInputText and then clears the visible text;
 * mIsSelfSet makes the resulting nested callback be skipped. The delete key trims the last digit.
 * onDraw draws six gray dots and one black dot for each stored digit, and shifts the left padding
 * so the cursor sits after the last filled dot. The system soft keyboard is kept from showing on
 * focus, and an optional listener is notified when digits are added, removed or set.
 */
package com.melnetec.plugin.certification.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.widget.EditText;

import com.melnetec.plugin.certification.utils.ResourceHelper;

import java.lang.reflect.Method;

/**
 * 六位密码输入框，以圆点显示已输入的位数
 *
 */
@SuppressLint("NewApi")
@SuppressWarnings("unused")
public class SixPasswdDialogEditText extends EditText {

    //------------------------外部需要调用的接口（1.三个初始化构造函数；2.获得输入的密码；3.设置输入监听)-----------------------------

    public SixPasswdDialogEditText(Context context) {
        // Delegates to the two-argument constructor, which already runs init and initAttrs; they
        // then run again here, which resets mInputText and recreates the paints.
        this(context, null);
        init(context, null);
        initAttrs(context, null, 0);
    }

    public SixPasswdDialogEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public SixPasswdDialogEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        initAttrs(context, attrs, defStyle);
    }

    /**
     * 可直接通过此方法得到设置好的密码串
     */
    public String getInputText() {
        // Holds the digits collected so far; the visible text itself is always cleared.
        return mInputText;
    }

    /**
     * 可直接通过此方法设置密码串 
     */
    public void setInputText(String text) {
        // A null value is ignored. Any other string is stored as it is, with no length check, and
        // the listener is called.
        if (text != null) {
            mInputText = text;
            if (mPasswdListener != null) {
                mPasswdListener.onTextChange();  //通过回调得到改变
            }
        }
    }

    /**
     * 设置文本改变监听
     */
    public void setOnPasswdInputListener(OnPasswdInputListener listener) {
        mPasswdListener = listener;
    }

    /**
     * Dot radius in dp; init multiplies it by screen density.
     */
    protected static int PASSWD_BLACK_DOT_SIZE = 7; //输入时黑点的大小
    protected static int PASSWD_LENGTH = 6;  //密码长度，固定是6位
    protected static int COLOR_BLACK = 0xff000000;
    protected static int COLOR_GRAY = 0xffe5e5e5;

    protected String mInputText = ""; //输入的密码串

    protected Paint mPaintBackground;
    protected Paint mPaintForeground;

    protected float mDensity;
    protected float mRadius;
    protected int mInitPaddingLeft;
    protected int mInitPaddingTop;
    protected int mInitPaddingRight;
    protected int mInitPaddingBottom;
    protected boolean mIsAfterShowHint = false;

    protected OnPasswdInputListener mPasswdListener;

    /** 自定义属性 */
    private String passwordTransformation;

    protected int mWidth; //整个输入框的宽
    protected int mHeight; //整个输入框的高

    /**
     * Integer width of one digit cell, width / 6, cached on the first draw that sees a non-zero
     * size.
     */
    protected int mSpace; //每个方格的宽，此数值相当于一个基本单位，所有的绘制都是基于这个值来的

    /**
     * True only between the setText("") in onTextChanged and the nested callback that it causes.
     */
    protected boolean mIsSelfSet;

    /** 初始化相关工作 */
    protected void init(Context context, AttributeSet attrs){
        // 设置不显示系统软键盘
        if (android.os.Build.VERSION.SDK_INT<11) {
            // Before API 11, hiding the keyboard falls back to disabling text input entirely.
            this.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(this, false);
            } catch (NoSuchMethodException e) {
                try {
                    // Older releases expose the same switch under this name; if both lookups fail,
                    // input type is set to TYPE_NULL.
                    setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                    setShowSoftInputOnFocus.setAccessible(true);
                    setShowSoftInputOnFocus.invoke(this, false);
                } catch (Exception e1) {
                    this.setInputType(InputType.TYPE_NULL);
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                // Other reflection failures are printed, and the keyboard may still appear.
                e.printStackTrace();
            }
        }

        mInputText = "";

        mDensity = this.getResources().getDisplayMetrics().density;

        mRadius = PASSWD_BLACK_DOT_SIZE * mDensity;

        // The starting paddings are saved because drawPasswdDot later overwrites the left padding.
        mInitPaddingLeft = this.getPaddingLeft();
        mInitPaddingTop = this.getPaddingTop();
        mInitPaddingRight = this.getPaddingRight();
        mInitPaddingBottom = this.getPaddingBottom();

        //灰色的底点
        mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBackground.setStyle(Paint.Style.FILL); //填充图形
        mPaintBackground.setColor(COLOR_GRAY);

        //黑色的点
        mPaintForeground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintForeground.setStyle(Paint.Style.FILL); //填充图形
        mPaintForeground.setColor(COLOR_BLACK);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        // The styleable array and index are resolved by name through ResourceHelper, and the
        // TypedArray must be recycled once it has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceHelper.getStyleableIntArray(context, "gridPasswordView"), defStyle, 0);
        passwordTransformation = typedArray.getString(ResourceHelper
                .getStyleableId(context, "gridPasswordView_passwordTransformation"));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPasswdDot(canvas);
    }

    /** 绘制灰色底点和已输入位数的黑点 */
    protected void drawPasswdDot(Canvas canvas) {
        if (mWidth == 0 || mHeight == 0) {
            mWidth = this.getWidth();
            mHeight = this.getHeight();

            // For a 600 px wide view mSpace is 100, so the dots are centered at x = 50, 150, …,
            // 550.
            mSpace = mWidth / PASSWD_LENGTH;
        }

        int len = mInputText.length();

        //绘制灰色底点
        for (int i = 0; i < PASSWD_LENGTH; i++) {
            canvas.drawCircle(mSpace / 2 + i * mSpace, mHeight / 2, mRadius, mPaintBackground);
        }

        //绘制黑点
        for (int i = 0; i < len; i++) {
            canvas.drawCircle(mSpace / 2 + i * mSpace, mHeight / 2, mRadius, mPaintForeground);
        }

        if (len == PASSWD_LENGTH) {
            // When all six digits are entered, a padding equal to the full width pushes the cursor
            // past the last dot.
            setPadding(mWidth, mInitPaddingTop, mInitPaddingRight, mInitPaddingBottom);
        } else {
            // With 2 digits and mSpace 100, the left padding becomes 200 plus the original left
            // padding, so the cursor sits after the second dot.
            setPadding(len * mSpace + mInitPaddingLeft, mInitPaddingTop, mInitPaddingRight, mInitPaddingBottom);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true consumes every context-menu action, such as paste or copy, without
        // performing it.
        return true;
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    protected void onTextChanged(CharSequence text,int start,int befor,int count) {
        super.onTextChanged(text, start, befor, count);

        // If this runs before field initializers, for instance from the superclass constructor,
        // mInputText is still null.
        if (mInputText == null) {
            mInputText = "";
        }

        if (!mIsSelfSet) {
            // Because the field is cleared after every edit, text holds only the newly typed
            // characters. After six digits, further input is discarded but still cleared.
            if (mInputText.length() < PASSWD_LENGTH) {
                if (!TextUtils.isEmpty(text)) {
                    mInputText += text;
                }

                if (mPasswdListener != null) {
                    mPasswdListener.onTextChange();
                }
            }

            mIsSelfSet = true;//防止死循环
            setText("");
        } else {
            // This is the callback from setText(""); it only resets the guard.
            mIsSelfSet = false;
        }

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if( keyCode == KeyEvent.KEYCODE_DEL ){
    		if (null!=mInputText) {
    			int length = mInputText.length();
    			if ( length > 0 ) {
    				// The last stored digit is removed before the key reaches super, whose own
    				// text is already empty.
    				mInputText = mInputText.substring(0,length-1);
    				if (mPasswdListener != null) {
    					mPasswdListener.onTextChange();
    				}
    			}
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
