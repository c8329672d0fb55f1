/*
 * Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder (xUtils 2 is served by no
 * registry): one condition "column op value" as SQL with the value as a bound parameter. A null
 * value with "=" or "!="/"<>" becomes IS NULL / IS NOT NULL; booleans are stored as 1/0 and enums
 * by name, as DbUtils stores them.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class WhereBuilder {
	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	private static final Set<String> OPERATORS = new HashSet<String>(
			Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE"));

	private final String sql;
	private final String[] args;

	private WhereBuilder(String sql, String[] args) {
		this.sql = sql;
		this.args = args;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		String operator = op == null ? "" : op.trim().toUpperCase();
		if (!COLUMN.matcher(columnName).matches() || !OPERATORS.contains(operator)) {
			throw new IllegalArgumentException("bad condition: " + columnName + " " + op);
		}
		String column = "\"" + columnName + "\"";
		if (value == null) {
			if (operator.equals("=")) {
				return new WhereBuilder(column + " IS NULL", new String[0]);
			}
			if (operator.equals("!=") || operator.equals("<>")) {
				return new WhereBuilder(column + " IS NOT NULL", new String[0]);
			}
			throw new IllegalArgumentException("null value for " + op);
		}
		return new WhereBuilder(column + " " + operator + " ?", new String[] { toArg(value) });
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		return String.valueOf(value);
	}

	/** The condition, with a ? for each of getArgs(). */
	public String getSql() {
		return sql;
	}

	public String[] getArgs() {
		return args.clone();
	}
}
