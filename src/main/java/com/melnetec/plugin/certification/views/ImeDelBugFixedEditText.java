/*
 * EditText whose input connection sends soft-keyboard backspace to a registered listener instead
 * of the default deletion. onCreateInputConnection wraps the platform connection in
 * ZanyInputConnection. That wrapper turns a one-character backward deleteSurroundingText into DEL
 * key events, and it consumes a DEL key-down by calling onDeleteClick when a listener is set.
 * delete() lets other code, such as the custom keypad, fire the same listener directly.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 解决输入键盘无法触发删除的bug
 */
public class ImeDelBugFixedEditText extends EditText {

	/**
	 * Package-private so the nested wrapper can read it. While it is null, DEL events fall through
	 * to normal handling.
	 */
	OnDelKeyEventListener delKeyEventListener;

	public ImeDelBugFixedEditText(final Context context) {
		super(context);
	}

	public ImeDelBugFixedEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ImeDelBugFixedEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
		return new ZanyInputConnection(this, super.onCreateInputConnection(outAttrs), true);
	}

	public void setDelKeyEventListener(OnDelKeyEventListener delKeyEventListener) {
		this.delKeyEventListener = delKeyEventListener;
	}

	/**
	 * Calls the listener without a null check, so setDelKeyEventListener must have been called
	 * first.
	 */
	public void delete() {
		delKeyEventListener.onDeleteClick();
	}

	static class ZanyInputConnection extends InputConnectionWrapper {

		final ImeDelBugFixedEditText editText;

		public ZanyInputConnection(final ImeDelBugFixedEditText targetView, final InputConnection target, final boolean mutable) {
			super(target, mutable);
			this.editText = targetView;
		}

		@Override
		public boolean sendKeyEvent(final KeyEvent event) {
			// Only the key-down is intercepted and reported as handled. The matching ACTION_UP
			// goes on to the wrapped connection.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL && editText.delKeyEventListener != null) {
				editText.delKeyEventListener.onDeleteClick();
				return true;
			}
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
			// deleteSurroundingText(1, 0) is treated the same as a KEYCODE_DEL key press

			if (beforeLength == 1 && afterLength == 0) {
				// backspace
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}

			// Forward deletions, and deletions of more than one character, reach the wrapped
			// connection unchanged.
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}
}
