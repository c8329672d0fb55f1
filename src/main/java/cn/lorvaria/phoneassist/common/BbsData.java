/*
 * Either a thread or one of its floors. The no-argument constructor serves the JSON filling and
 * building through setters; the long one sets every field except authorid. Only tid and subject
 * can be read back.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;
import java.util.List;

/**
 * 论坛帖子或楼层。论坛列表接口的 JSON 由 Gson 按字段名填充。
 */
public class BbsData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pid;
	private int tid;
	private int first;
	private String subject;
	private String dateline;
	private String author;
	private int authorid;
	private String authoricon;
	private String views;
	private String replies;
	private String message;
	/** 楼层，从 1 起 */
	private int floor;
	/** 楼层中的图片 */
	private List<BbsImageUrl> imageList;

	/**
	 * Leaves every field at null or 0, ready to be filled through setters or from JSON.
	 */
	public BbsData() {
	}

	/**
	 * Takes no authorid, so it stays 0 unless setAuthorid is called afterwards. floor and
	 * imageList have no setters and come only from here or from JSON.
	 */
	public BbsData(int pid, int tid, int first, String subject, String dateline, String author,
			String authoricon, String views, String replies, String message, int floor,
			List<BbsImageUrl> imageList) {
		this.pid = pid;
		this.tid = tid;
		this.first = first;
		this.subject = subject;
		this.dateline = dateline;
		this.author = author;
		this.authoricon = authoricon;
		this.views = views;
		this.replies = replies;
		this.message = message;
		this.floor = floor;
		this.imageList = imageList;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getSubject() {
		return subject;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public void setAuthoricon(String authoricon) {
		this.authoricon = authoricon;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
