/*
 * Turns a JSON table definition into SQLite statements: one CREATE TABLE IF NOT EXISTS and one
 * DROP TABLE IF EXISTS string per entry of its "tables" array, in array order. The definition is
 * parsed once, from a raw resource or a ready JSONObject, and kept in mTableDef. Each public
 * getter then reads its own key from that object. Each table entry needs "name" and a "columns"
 * array of name/datatype objects, and may have a "constraints" array of objects holding a
 * "constraint" string.
 */
package com.norvirex.heroeseleven.database;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonToQuery {

	/**
	 * Parsed definition shared by every getter; only the top-level keys "tables" and "data" are
	 * read.
	 */
	private JSONObject mTableDef;

	public JsonToQuery(Resources res, int res_id) throws IOException, JSONException {
		mTableDef = readJsonFile(res, res_id);
	}

	public JsonToQuery(JSONObject tableDef) {
		mTableDef = tableDef;
	}

	public String[] getCreateTableQueries() throws IOException, JSONException {
		return prepareCreateTableScript(mTableDef.getJSONArray("tables"));
	}

	public String[] getDropTableQueries() throws JSONException {
		return prepareDropTableScript(mTableDef.getJSONArray("tables"));
	}

	/**
	 * Sizes the buffer from available(), decodes the bytes with the platform default charset and
	 * parses the whole text as one JSON object.
	 */
	private JSONObject readJsonFile(Resources res, int res_id) throws IOException, JSONException {
		InputStream content_stream = res.openRawResource(res_id);
		byte[] buffer = new byte[content_stream.available()];
		content_stream.read(buffer);
		String json = new String(buffer);
		return new JSONObject(json);
	}

	/**
	 * Example:
	 * {"name":"t","columns":[{"name":"a","datatype":"INTEGER"},{"name":"b","datatype":"TEXT"}],"constraints":[{"constraint":"PRIMARY
	 * KEY(a)"}]} becomes "CREATE TABLE IF NOT EXISTS t (a INTEGER,b TEXT ,PRIMARY KEY(a) );".
	 */
	private String[] prepareCreateTableScript(JSONArray tablesDef) throws JSONException {
		StringBuilder tableScript = new StringBuilder();
		int count = tablesDef.length();
		String[] queries = new String[count];
		JSONObject table = null;
		for (int i = 0; i < count; i++) {
			table = tablesDef.getJSONObject(i);
			String tablename = table.getString("name");
			JSONArray columns = table.getJSONArray("columns");
			JSONArray constraints = table.optJSONArray("constraints");
			// The builder is reused for every table, so it must be emptied first or queries[i]
			// would also carry the text of earlier tables.
			tableScript = tableScript.replace(0, tableScript.length(), ""); // clean
																				// existing
																				// script
			String constraintsScript = constraintsToScript(constraints);
			tableScript.append("CREATE TABLE IF NOT EXISTS " + tablename + " (");
			tableScript.append(columnsToScript(columns));
			tableScript.append(" ");
			// A missing or empty constraints array yields "", so no dangling comma is written
			// after the columns.
			if (constraintsScript.length() > 0) {
				tableScript.append(",");
				tableScript.append(constraintsScript);
			}
			tableScript.append(" );");
			queries[i] = tableScript.toString();
		}
		return queries;
	}

	/**
	 * Null is what optJSONArray gives when the key is absent; entries are joined with bare commas.
	 */
	private String constraintsToScript(JSONArray constraints) throws JSONException {
		StringBuilder scripts = new StringBuilder();
		if (constraints == null) {
			return "";
		}
		int count = constraints.length();
		for (int i = 0; i < count; i++) {
			JSONObject constraint = constraints.getJSONObject(i);
			scripts.append(constraint.getString("constraint"));
			if (i < count - 1) {
				scripts.append(",");
			}
		}
		return scripts.toString();
	}

	/**
	 * Yields one statement per table, each ending in ";\n", in the same order as the definition.
	 */
	private String[] prepareDropTableScript(JSONArray tableDefs) throws JSONException {
		StringBuilder tableScript = new StringBuilder();
		int count = tableDefs.length();
		String[] queries = new String[count];
		JSONObject table = null;
		for (int i = 0; i < count; i++) {
			tableScript = tableScript.replace(0, tableScript.length(), ""); // clean
																				// existing
																				// script
			table = tableDefs.getJSONObject(i);
			String name = table.getString("name");
			tableScript.append("DROP TABLE IF EXISTS " + name + ";\n");
			queries[i] = tableScript.toString();
		}
		return queries;
	}

	private String columnsToScript(JSONArray columns) throws JSONException {
		StringBuilder cols = new StringBuilder();
		int count = columns.length();
		for (int i = 0; i < count; i++) {
			JSONObject col = columns.getJSONObject(i);
			String name = col.getString("name");
			String datatype = col.getString("datatype");
			cols.append(name);
			cols.append(" ");
			cols.append(datatype);
			if (i < count - 1) {
				cols.append(",");
			}
		}
		return cols.toString();
	}

	/**
	 * Throws JSONException when the definition has no "data" array.
	 */
	public JSONArray getJsonArrayRules() throws JSONException {
		return mTableDef.getJSONArray("data");
	}

}
