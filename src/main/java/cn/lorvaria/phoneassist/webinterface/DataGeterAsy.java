package cn.lorvaria.phoneassist.webinterface;

import android.content.Context;

public interface DataGeterAsy {

    void getListData(String[][] paramMap, GetDataBackcall paramCategory, Context ctx);

    void getCommentData(String[][] paramMap, GetDataBackcall backcall, Context ctx);

    void getData(String[][] paramMap, GetDataBackcall paramCategory, Context ctx);

}
