/*
 * Interface with a single refresh method and no arguments.
 */
package cn.lorvaria.download;

public interface Refreshable {
	public void refresh();
}
