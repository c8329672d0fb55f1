package cn.lorvaria.phoneassist.common;

/**
 * 下载状态: the answer of the download status request, read by Gson; its "list" is kept as
 * parsed.
 */
public class Flag {

	private Object list;
}
