/*
 * Builds and parses key=value parameter strings. The builders differ in key order, separators,
 * exclusion lists, handling of empty values and URL-encoding. Thin wrappers fix some of these
 * choices and delegate to buildQueryExceptKeys, buildEncodedQueryExcept or joinExcept. The parsers
 * split text into a HashMap, and getParamValue pulls one raw value out of a URL.
 */
package cn.uc.paysdk.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlParams {

	/**
	 * Sorts whole "key=value" strings and joins them with no separator, so {b=2, a=1} gives
	 * "a=1b=2". With skipEmpty set, null and empty values are dropped; otherwise a null value is
	 * written as empty.
	 */
	public static String buildSortedQuery(Map<String, String> params,
			boolean skipEmpty) {
		List<String> paramKVList = new ArrayList<String>(params.size());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (skipEmpty && TextUtils.isEmpty(entry.getValue())) {
				continue;
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(entry.getKey()).append("=")
						.append(entry.getValue() == null ? "" : entry.getValue());
				paramKVList.add(sb.toString());
			}
		}
		Collections.sort(paramKVList);
		StringBuffer querySb = new StringBuffer();
		for (String paramKV : paramKVList) {
			querySb.append(paramKV);
		}
		return querySb.toString();
	}

	public static String buildQueryExcept(Map<String, String> params,
			String[] exceptParams) {
		return buildQueryExceptKeys(params, exceptParams, true);
	}

	/**
	 * Walks the keys in sorted order, skips excluded keys and joins the pairs with '&'. hasParam
	 * keeps the result from starting with '&'. When isCheckEmpty is true, a null or empty value is
	 * written as "key="; when it is false, the pair is dropped. For example, {b=, a=1} with true
	 * gives "a=1&b=".
	 */
	public static String buildQueryExceptKeys(Map<String, String> params,
			String[] exceptParameterKeys, boolean isCheckEmpty) {
		StringBuffer query = new StringBuffer();
		boolean hasParam = false;
		List<String> paramKeys = new ArrayList<String>(params.keySet());

		Collections.sort(paramKeys);
		List<String> skipParams;
		if (exceptParameterKeys != null)
			skipParams = Arrays.asList(exceptParameterKeys);
		else {
			skipParams = null;
		}
		for (int i = 0; i < paramKeys.size(); ++i) {
			String key = paramKeys.get(i);
			if ((skipParams != null) && (skipParams.indexOf(key) >= 0))
				continue;
			String value = params.get(key);
			if (!TextUtils.isEmpty(value)) {
				query.append((hasParam) ? "&" : "").append(key).append("=")
						.append(value);
				hasParam = true;
			} else {
				if (!isCheckEmpty) {
					continue;
				}
				query.append((hasParam) ? "&" : "").append(key).append("=");

				hasParam = true;
			}
		}
		return query.toString();
	}

	public static String buildQuery(Map<String, String> params) {
		return buildQueryExcept(params, null);
	}

	/**
	 * Keeps the map's own iteration order and URL-encodes values, but not names, when charset is
	 * non-null. Here hasParam is true only until the first included pair, so no leading '&' is
	 * written.
	 */
	public static String buildEncodedQueryExcept(Map<String, String> params,
			String[] exceptParameterKeys, String charset)
			throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		boolean hasParam = true;
		for (String name : params.keySet()) {
			String value = params.get(name);
			if ((exceptParameterKeys != null)
					&& (Arrays.asList(exceptParameterKeys).indexOf(name) >= 0)) {
				continue;
			}

			if (hasParam) {
				hasParam = false;
			} else {
				query.append("&");
			}

			if (value != null) {
				query.append(name).append("=");
				if (charset != null) {
					value = URLEncoder.encode(value, charset);
				}
				query.append(value);
			} else {
				query.append(name + "=");
			}
		}
		return query.toString();
	}

	public static String buildUtf8QueryExcept(Map<String, String> params,
			String[] exceptParameterKeys) throws UnsupportedEncodingException {
		return buildEncodedQueryExcept(params, exceptParameterKeys,
				"utf-8");
	}

	public static String buildUtf8Query(Map<String, String> params)
			throws UnsupportedEncodingException {
		return buildEncodedQueryExcept(params, null, "utf-8");
	}

	public static String buildEncodedQuery(Map<String, String> params,
			String charset) throws UnsupportedEncodingException {
		return buildEncodedQueryExcept(params, null, charset);
	}

	/**
	 * Returns the raw, undecoded text up to the next '&'. It gives null if param is null, empty or
	 * absent, and "" if the parameter has no value.
	 */
	public static String getParamValue(String url, String param) {
		if ((param == null) || (param.equals(""))) {
			return null;
		}

		String token = param + "=";
		int index = url.indexOf(token);
		if (index < 0) {
			return null;
		}

		// A match that is not at the start or right after '?' may sit inside a longer name. For
		// "a?xid=1&id=2" with param id, the first hit is inside "xid=", so the second search finds
		// "&id=" and yields "2".
		if (index > 0 && url.charAt(index - 1) != '?') {
			token = "&" + token;
			index = url.indexOf(token);
			if (index < 0) {
				return null;
			}
		}
		index += token.length();
		int end = url.indexOf("&", index);
		if (end == -1) {
			end = url.length();
		}
		if (index < end) {
			url = url.substring(index, end);
			return url;
		}
		return "";
	}

	public static Map<String, String> parseParams(String params) {
		return parseUrlParams(params, "utf-8");
	}

	/**
	 * Parses only what follows the first '?' and skips pieces without '='. Each pair splits at its
	 * first '=', so "a=b=c" maps a to "b=c". Names and values are trimmed, values are decoded, and
	 * a later duplicate name overwrites the earlier one.
	 */
	public static Map<String, String> parseUrlParams(String params,
			String encodeCharset) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(params)) {
			int k = params.indexOf("?");
			String paramsTmp = params;
			if (k != -1)
				paramsTmp = params.substring(k + 1);
			String[] paramsArr = paramsTmp.split("&");
			for (int i = 0; i < paramsArr.length; ++i) {
				int j = paramsArr[i].indexOf("=");
				if (j != -1) {
					String name = paramsArr[i].substring(0, j);
					String value = paramsArr[i].substring(j + 1);
					try {
						paramsMap.put(name.trim(), URLDecoder.decode(
								value.trim(), encodeCharset));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return paramsMap;
	}

	/**
	 * itemSeparator is a regular expression passed to split, so "|" needs escaping. The value
	 * begins one character after kvSeparator's first index, so kvSeparator should be a single
	 * character.
	 */
	public static Map<String, String> splitParams(String params,
			String itemSeparator, String kvSeparator, boolean trim) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(params)) {
			String[] paramsArr = params.split(itemSeparator);
			for (int i = 0; i < paramsArr.length; ++i) {
				int j = paramsArr[i].indexOf(kvSeparator);
				if (j != -1) {
					String name = paramsArr[i].substring(0, j);
					String value = paramsArr[i].substring(j + 1);
					if (trim) {
						paramsMap.put(name.trim(), value.trim());
					} else {
						paramsMap.put(name, value);
					}
				}
			}
		}
		return paramsMap;
	}

	public static Map<String, String> splitParamsTrimmed(String params,
			String itemSeparator, String kvSeparator) {
		return splitParams(params, itemSeparator, kvSeparator, true);
	}

	/**
	 * Works on a LinkedHashMap copy, so the caller's map is unchanged and its order is kept.
	 * Values are neither sorted nor encoded, and a null value appears as "null".
	 */
	public static String joinExcept(Map<String, String> map, String split,
			String[] removeKeys) {
		map = new LinkedHashMap<String, String>(map);
		for (String key : removeKeys) {
			map.remove(key);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(sb.length() > 0 ? split : "").append(entry.getKey())
					.append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	public static String join(Map<String, String> map, String split) {
		return joinExcept(map, split, new String[] {});
	}

	/**
	 * Every pair, including the first, gets a leading '&'. Each array element becomes its own pair
	 * and an empty array gives "key=", so {a=[1,2]} gives "&a=1&a=2".
	 */
	public static String buildMultiQuery(Map<String, String[]> params) {
		String query = "";
		for (String key : params.keySet()) {
			String[] values = params.get(key);
			if (values.length > 0) {
				for (String value : values) {
					query += "&" + key + "=" + value;
				}
			} else {
				query += "&" + key + "=";
			}
		}
		return query;
	}

}
