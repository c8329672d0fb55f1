package cn.lorvaria.phoneassist.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the games that have gifts, as the listsV1 answer carries it.
 */
public class GiftForGiftList {

	@SerializedName("data")
	private List<GameForGiftData> lists;

	private Page page;

	public List<GameForGiftData> getLists() {
		return lists;
	}

	public Page getPage() {
		return page;
	}

	public static class Page {

		private int currentPage;

		private int pageCount;

		public int getCurrentPage() {
			return currentPage;
		}

		public int getPageCount() {
			return pageCount;
		}
	}
}
