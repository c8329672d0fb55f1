/*
 * Plain ScrollView subclass: both constructors only pass to ScrollView, so it behaves just as
 * ScrollView does.
 */
package cn.lorvaria.phoneassist.newview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 详情页的主体滚动区域。
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
