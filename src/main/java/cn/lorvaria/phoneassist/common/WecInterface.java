/*
 * Two-outcome callback: an operation calls success() or failed() when done.
 */
package cn.lorvaria.phoneassist.common;

public interface WecInterface {

	public void success();

	public void failed();
}
