/*
 * Never changed after construction: the constructor sets all four fields and only getters follow,
 * so editing a comment means building a new instance.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 论坛帖子下的一条点评。
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String author;
	private String dateline;
	private String comment;

	public Comment(int id, String author, String dateline, String comment) {
		this.id = id;
		this.author = author;
		this.dateline = dateline;
		this.comment = comment;
	}

	public int getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}

	public String getDateline() {
		return dateline;
	}

	public String getComment() {
		return comment;
	}
}
