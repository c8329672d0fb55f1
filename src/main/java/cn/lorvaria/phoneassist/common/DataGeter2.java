/*
 * Declares three fetch methods with identical parameters: a two-dimensional String array, a
 * GetDataBackcall and an Android Context. None of them returns a value.
 */
package cn.lorvaria.phoneassist.common;

import android.content.Context;

public interface DataGeter2 {
	public void getData(String[][] nameListValueList,
			GetDataBackcall getDataBackcall, Context context);

	public void getListData(String[][] nameListValueList,
			GetDataBackcall getDataBackcall, Context context);

	public void getCommentData(String[][] nameListValueList,
			GetDataBackcall getDataBackcall, Context context);
}
