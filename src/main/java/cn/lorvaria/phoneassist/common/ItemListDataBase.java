/*
 * One list row: an int type plus four payload objects, each created at construction, so getters
 * return a non-null object unless a setter is given null. Being Serializable, the row can only be
 * written out if every payload it holds is serializable too.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 封装列表ITEM view 关联的数据
 */
public class ItemListDataBase implements Serializable {
	private int type;
	private BestTitle data1 = new BestTitle();
	private AppItemData data2 = new AppItemData();
	private NewCollectitemData data4 = new NewCollectitemData();
	/**
	 * The data3 field is declared after data4, but getters and setters match by name, not by
	 * order.
	 */
	private BestState data3 = new BestState();

	public BestTitle getData1() {
		return data1;
	}

	public void setData1(BestTitle data1) {
		this.data1 = data1;
	}

	public void setData2(AppItemData data2) {
		this.data2 = data2;
	}

	public void setData4(NewCollectitemData data4) {
		this.data4 = data4;
	}

	public void setData3(BestState data3) {
		this.data3 = data3;
	}

	public AppItemData getData2() {
		return data2;
	}

	public NewCollectitemData getData4() {
		return data4;
	}

	public BestState getData3() {
		return data3;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
