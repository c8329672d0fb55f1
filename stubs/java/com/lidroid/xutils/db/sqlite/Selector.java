/*
 * Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector (xUtils 2 is served by no
 * registry): the entity class to read and an optional WhereBuilder condition, for
 * DbUtils.findAll / findFirst.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, or null to read all rows. */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}
}
