package cn.lorvaria.phoneassist.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.lorvaria.phoneassist.common.EmojiData;

/**
 * The post's text field: an emoji picked from the panel goes in as its forum code at the cursor.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void insertEmoji(EmojiData data) {
		int start = Math.max(getSelectionStart(), 0);
		int end = Math.max(getSelectionEnd(), 0);
		getText().replace(Math.min(start, end), Math.max(start, end), data.getCode());
	}
}
