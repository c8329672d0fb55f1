/*
 * Callback with separate entry points for returned data and errors, extending DataCallback.
 */
package cn.lorvaria.phoneassist.webinterface;

import cn.lorvaria.phoneassist.network.DataCallback;

public interface GetDataBackcall extends DataCallback {

    void backcall(Object data);

    void errorBackcall(Object data);
}
