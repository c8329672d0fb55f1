package cn.lorvaria.phoneassist.common;

/**
 * 任务详情: the answer of the task detail request (m=task&a=view), read by Gson; "body" is the
 * task's description in HTML.
 */
public class TaskDetailData {

	private String body;

	public String getBody() {
		return body;
	}
}
