/*
 * Declares three data requests, each taking string parameter arrays and a Context, delivering
 * results through a GetDataBackcall.
 */
package cn.lorvaria.phoneassist.webinterface;

import android.content.Context;

public interface DataGeterAsy {

    void getListData(String[][] params, GetDataBackcall backcall, Context ctx);

    void getCommentData(String[][] params, GetDataBackcall backcall, Context ctx);

    void getData(String[][] params, GetDataBackcall backcall, Context ctx);

}
