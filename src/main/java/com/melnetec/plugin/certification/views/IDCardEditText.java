/*
 * Text field that keeps a typed character only if it is a digit, 'X' or 'x', and gives back its
 * value with spaces removed. Each constructor installs a watcher that, after every edit, looks
 * only at the final character and deletes it if it is not allowed.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class IDCardEditText extends ClearableEditText{

    public IDCardEditText(final Context context) {
        super(context);
        init();
    }

    public IDCardEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IDCardEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init(){
        this.addTextChangedListener(new TextWatcher(){
            
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String str = s.toString();
                    // On empty text, substring(-1, 0) throws and the catch swallows it, so
                    // clearing the field is left alone. Only the last character is examined, so in
                    // a multi-character insertion such as a paste of "a1", the earlier characters
                    // stay.
                    char input = str.substring(str.length()-1, str.length()).toCharArray()[0];
                    // Deleting from the Editable inside afterTextChanged runs this watcher again
                    // on the shortened text, which then checks the new last character.
                    if (input >= '0' && input <= '9') {
// 允许输入数字不处理
                    } else if (input == 'X') {
// 允许输入X

                    } else if (input == 'x') {
// 允许输入x

					} else {
// 删除末尾不允许输入的字符
						s.delete(str.length() - 1, str.length());
					}
				} catch (Exception e) {
                }
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
        });
    }
    
    /**
     * Removes every space, so "1234 5678" comes back as "12345678".
     */
    public String getData(){
        String data = getText().toString().replaceAll(" ", "");
        return data;
    }
}
