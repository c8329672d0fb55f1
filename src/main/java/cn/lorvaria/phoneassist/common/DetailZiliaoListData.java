package cn.lorvaria.phoneassist.common;

/**
 * 详情页资料区某一类下的一篇文章，由 Gson 从 m=zq 回应的 ziliao.list 读出；文章的 id 在 aid 里。
 */
public class DetailZiliaoListData extends DetailNews {

	private static final long serialVersionUID = 1L;

	private String aid;

	public String getAid() {
		return aid;
	}
}
