/*
 * Groups a list of ItemListDataBase items with an int count and a boolean next flag. The list is
 * null until setData is called, and nothing ties count to the list's size.
 */
package cn.lorvaria.phoneassist.common;

import java.util.List;

public class BaseData {
	private List<ItemListDataBase> data;
	private int count;
	private boolean next;

	public List<ItemListDataBase> getData() {
		return data;
	}

	public int getCount() {
		return count;
	}

	public boolean isNext() {
		return next;
	}

	public void setData(List<ItemListDataBase> data) {
		this.data = data;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setNext(boolean next) {
		this.next = next;
	}
}
