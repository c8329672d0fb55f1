/*
 * Sets a ListView's height to the sum of the measured heights of all its adapter rows, so the list
 * shows every row at once; with no adapter nothing changes.
 */
package cn.lorvaria.phoneassist.gametools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {
    public static void setHeightByChildren(ListView listView)   {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int count = listAdapter.getCount();
            int totalHeight = 0;
            for (int i = 0; i < count; i++)
            {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height;
                // rows of 40, 40 and 60 px give 140.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
    }
}
