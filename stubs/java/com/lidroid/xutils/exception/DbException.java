/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (xUtils 2 is served by no
 * registry): the checked error of the DbUtils stand-in.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
