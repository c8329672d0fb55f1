/*
 * Callback pair passing untyped payloads for success and for failure.
 */
package cn.lorvaria.phoneassist.common;

public interface GetDataBackcall {
    void backcall(Object data);

    void errorBackcall(Object error);
}
