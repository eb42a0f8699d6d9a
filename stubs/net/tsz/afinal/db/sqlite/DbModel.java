// Stand-in for afinal's net.tsz.afinal.db.sqlite.DbModel (afinal is served by no registry): one
// row of a raw query, read by column name (the name or alias the SELECT gives it).
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public void set(String column, String value) {
		values.put(column, value);
	}

	public String getString(String column) {
		return values.get(column);
	}

	/** 0 when the value is NULL. */
	public int getInt(String column) {
		String v = values.get(column);
		return v == null ? 0 : (int) Double.parseDouble(v);
	}

	/** 0 when the value is NULL. */
	public long getLong(String column) {
		String v = values.get(column);
		return v == null ? 0 : (long) Double.parseDouble(v);
	}
}
