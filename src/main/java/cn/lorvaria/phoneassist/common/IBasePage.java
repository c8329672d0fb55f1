/*
 * Implemented by pages so callers can read an int page-type code.
 */
package cn.lorvaria.phoneassist.common;

public interface IBasePage {
	public int getPageType();
}
