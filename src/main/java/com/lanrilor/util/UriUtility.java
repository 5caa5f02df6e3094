package com.lanrilor.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Utility methods for parsing and processing URIs.
 * 
 */
public final class UriUtility {

	/**
	 * Parse the parameters contained in an encoded query-string
	 *
	 * @param queryString Encoded query-string
	 *
	 * @return List of values contained in the query hierarchy.
	 */
	public static List<Pair<String, String>> parseQueryParameters(String queryString) {
		List<Pair<String, String>> parameters = new ArrayList<>();

		if (TextUtils.isEmpty(queryString))
			return parameters;

		// A bare query-string such as "a=1" with no '?' is prefixed with one so that it is parsed
		// as the query part.
		Uri uri = Uri.parse(queryString.indexOf('?') < 0 ? "?" + queryString : queryString);
		try {
			// Android throws UnsupportedOperationException for non-hierarchical URIs such as
			// "mailto:x"; this is caught below and an empty list is returned.
			Set<String> parameterNames = uri.getQueryParameterNames();
			if (parameterNames.size() == 0)
				return parameters;

			for (String parameterName : parameterNames) {
				// For a repeated name only the first value is returned, so duplicate keys collapse
				// to one pair each.
				String parameterValue = uri.getQueryParameter(parameterName);
				parameters.add(new Pair<>(parameterName, parameterValue));
			}
		} catch (UnsupportedOperationException e) {
			Log.e("UriUtility", "Exception while parsing parameters from uri" + e);
		}

		return parameters;
	}
}
