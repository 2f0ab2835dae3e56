package com.lorretor.android.parser.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONParser that takes only JSONObject and JSONArray input.
 */
public class StrictJSONParser<Result> extends JSONParser<Result, JSONObject, JSONArray> {
}
