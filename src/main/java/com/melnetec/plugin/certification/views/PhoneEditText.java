/*
 * Phone-number input that keeps its digits grouped as 3, 4, 4… with single spaces while the user
 * types, and puts the cursor back where it was. Each edit strips the spaces, rebuilds the grouped
 * string and writes it back with setText. The setted flag makes the nested onTextChanged that
 * setText triggers pass without reformatting. getData returns the digits without spaces.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

public class PhoneEditText extends ClearableEditText {
    //是否已经设置过内容了
    private boolean setted;

    public int changeStart;
    //焦点在document中的位置
    private int focus;

    public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneEditText(Context context) {
        super(context);
    }

    @Override
    public void onTextChanged(CharSequence text,int start,int befor,int count) {
    	super.onTextChanged(text, start, befor, count);

    	try {
	    	String value = getText().toString();
			// Only runs while gravity is exactly RIGHT; an empty field is switched to LEFT.
			if( getGravity() == Gravity.RIGHT ){
				 if (value!=null && value.length()>0){
				     this.setGravity(Gravity.RIGHT);
			     } else{
			    	 this.setGravity(Gravity.LEFT);
			     }
			}
	        if (!setted){
	            changeStart=start;
	            // Cursor position in the old text just after the inserted characters; start 3 with
	            // count 1 gives 4.
	            focus=this.changeStart+count;


	            if(value.length() > 0){
	                int befLen=0;
	                if (focus<=value.length()){
	                    String search = value;
	                    search = search.substring(0, focus);
	                    String exceptSpace = search.replaceAll(" ", "");
	                    // Number of spaces before the cursor in the text as the user left it.
	                    befLen = search.length()-exceptSpace.length();
	                }

	                //得到一个纯数字的字符串
	                String valueString = value;
	                valueString = valueString.replaceAll(" ", "");

	                StringBuffer buffer  = new StringBuffer();
	                int a=0;
	                // The first group is 3 long and the later groups are 4, and a space is added
	                // only when more digits follow. "13812345678" becomes "138 1234 5678", and
	                // "138" stays "138" with no trailing space.
	                while (a + (a == 0 ? 3 : 4) < valueString.length()){
	                    if (a==0){
	                        buffer.append( valueString.substring(a, a + 3) );
	                        a=a+3;
	                    } else{
	                        buffer.append( valueString.substring(a, a + 4) );
	                        a = a+4;
	                    }
	                    buffer.append(" ");
	                }


	                buffer.append( valueString.substring(a) );

	                //这是再重新设置text值之后的一个 字符串，也是我们想要的内容
	                String pendingString = buffer.toString();

	                //我们需要判断,这两个字符串是否相等
	                //在setText方法后面，仍然会调用一次这个方法，所以我们要判断，否则就会出现死循环
	                if(!pendingString.equals(value)){
	                    // Set before setText so the call back into this method only clears the
	                    // flag and returns.
	                    setted = true;
	                    //这行代码会触发本方法的重新调用
	                    this.setText(pendingString);

	                    //计算光标前的空格数
	                    int from=0;
	                    if (focus<=pendingString.length()){
	                        String search = pendingString;
	                        search = search.substring(0, focus);
	                        String exceptSpace = search.replaceAll(" ", "");
	                        from = search.length()-exceptSpace.length();
	                    }else{
	                        //得到一个纯数字的字符串
	                        String valueString2 = pendingString;
	                        valueString2 = valueString2.replaceAll(" ", "");


	                        // When the cursor lies past the new text, every space in it counts as
	                        // being before the cursor.
	                        from = pendingString.length()-valueString2.length();

	                    }

	                    // The cursor moves by the change in the number of spaces before it. Typing
	                    // 4 after "138" gives focus 4, befLen 0 and "138 4" with one space, so the
	                    // selection is 5, at the end.
	                    this.setSelection(focus+from-befLen);
	                }
	            }

	        } else{
	            setted=false;
	        }
    	} catch (IndexOutOfBoundsException e) {
    		// An out-of-range substring or selection is printed here and not rethrown.
    		e.printStackTrace();
		}
    }

    /**
     * 获取输入的文本信息，去掉空格
     * @return
     */
	public String getData(){
		// With "138 1234 5678" shown, this returns "13812345678".
		String s = getText().toString();
		s = s.replaceAll(" ", "");
		return s;
	}

}
