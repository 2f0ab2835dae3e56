/*
 * Parses a Set-Cookie style string into a map of attribute names to values, and answers domain,
 * path and expiry questions from that map. Two cookies are equal when their domain and path match,
 * which DataRequestConfiguration relies on to replace a stored cookie. Attribute names are trimmed
 * but matched case-sensitively, so only lowercase domain, path and expires are found.
 */
package com.lorretor.android.network.configuration;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

class Cookie implements Serializable {

	HashMap<String, String> mData;

	public Cookie(String cookie) {
		mData = new HashMap<String, String>();
		String[] splitByScolon = cookie.split(";");
		for (int i = 0; i < splitByScolon.length; i++) {
			String entry = splitByScolon[i];
			// The limit -1 keeps trailing empty parts, so a value's closing "=" padding survives.
			String[] splitEntry = entry.split("=", -1);
			if (splitEntry.length == 2) {
				mData.put(splitEntry[0].trim(), splitEntry[1]);
			} else if (splitEntry.length == 1) {
				// A bare flag such as secure maps to an empty value, and a later duplicate name
				// overwrites an earlier one.
				mData.put(splitEntry[0].trim(), "");
			} else if (splitEntry.length > 2) {
				// A value containing '=' is rejoined: 'token=abc==' splits into token, abc, '',
				// '', builds 'abc===', and dropping the final '=' gives 'abc=='.
				String bldgValue = "";
				for (int o = 1; o < splitEntry.length; o++) {
					bldgValue += splitEntry[o] + "=";
				}
				if (bldgValue.endsWith("=")) {
					bldgValue = bldgValue.substring(0, bldgValue.length() - 1);
				}
				mData.put(splitEntry[0].trim(), bldgValue);
			}
		}
	}

	/**
	 * A missing domain on this cookie makes the result false. With equal domains and a missing
	 * path here, the caught exception leaves the result true.
	 */
	public boolean equals(Object o) {
		boolean areEqual = false;
		if (o == this) {
			areEqual = true;
		} else if (o instanceof Cookie) {
			Cookie casted = (Cookie) o;
			if (mData != null) {
				String domain = getDomain();
				String path = mData.get("path");
				try {
					areEqual = domain.equals(casted.getDomain());
				} catch (Throwable t) {

				}
				if (areEqual) {
					try {
						areEqual = path.equals(casted.get("path"));
					} catch (Throwable t) {

					}
				}
			}
		}
		return areEqual;
	}

	public String toString() {
		String cookieStringified = "";
		if (mData != null && ! mData.isEmpty()) {
			// HashMap order is unspecified, so the name=value pair need not come first, and each
			// entry, including the last, is followed by '; '.
			for (String key : mData.keySet()) {
				String value = mData.get(key);
				cookieStringified += key;
				if (value != null && value.length() > 0) {
					cookieStringified += "=" + value;
				}
				cookieStringified += "; ";
			}
		} else {
			cookieStringified = super.toString();
		}
		return cookieStringified;
	}

	public boolean isExpired() {
		String expires = mData.get("expires");
		boolean isExpired = false;
		if (expires != null && expires.length() > 0) {
			try {
				// The pattern expects dashes in the date and uses the default locale for day and
				// month names; a value it cannot parse is logged and treated as not expired.
				SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z");
				Date date = format.parse(expires);
				long nowInMillis = Calendar.getInstance().getTimeInMillis();
				long expiresInMillis = date.getTime();
				if (nowInMillis >= expiresInMillis) {
					isExpired = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return isExpired;
	}

	public String getDomain() {
		return mData.get("domain");
	}
	
	public String getPath() {
		return mData.get("path");
	}

	public String get(String key) {
		return mData.get(key);
	}

	public ArrayList<String> getAllKeysWithValue(String value) {
		ArrayList<String> keys = new ArrayList<String>();
		for (String key : mData.keySet()) {
			String entryValue = mData.get(key);
			if (entryValue != null && entryValue.equals(value)) {
				keys.add(key);
			}
		}
		return keys;
	}
}
