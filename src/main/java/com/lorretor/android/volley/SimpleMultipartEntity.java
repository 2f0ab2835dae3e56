/*
 * Collects form parts as name, value and last-flag triples and streams them as a
 * multipart/form-data body. One random boundary per instance separates the parts. getContentType
 * advertises that same boundary, so the header it returns must go with the bytes that writeTo
 * produces from this instance.
 */
package com.lorretor.android.volley;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * multipart/form-data body built from text and file parts. Files are read on each writeTo, so the
 * body can be written again on a retry; the boundary stays the same for the instance.
 */
public class SimpleMultipartEntity {

	/**
	 * Four dashes plus a UUID with its hyphens removed, 36 characters in all, chosen once per
	 * instance.
	 */
	private final String mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");
	/**
	 * Each entry is {name, String or File, Boolean isLast}; writeTo tells a file part from a text
	 * part by checking the second element with instanceof File.
	 */
	private final ArrayList<Object[]> mParts = new ArrayList<Object[]>();

	public void addPart(String name, String value, boolean isLast) {
		mParts.add(new Object[] { name, value, isLast });
	}

	public void addPart(String name, File file, boolean isLast) {
		mParts.add(new Object[] { name, file, isLast });
	}

	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + mBoundary);
	}

	public void writeTo(OutputStream out) throws IOException {
		for (Object[] part : mParts) {
			StringBuilder head = new StringBuilder("--").append(mBoundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(part[0]).append('"');
			if (part[1] instanceof File) {
				File file = (File) part[1];
				head.append("; filename=\"").append(file.getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				FileUtils.copyFile(file, out);
			} else {
				head.append("\r\n\r\n").append(part[1]);
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
			// The closing delimiter is written after every part that carries the last flag, so in
			// a well-formed body only the final part added sets it.
			if ((Boolean) part[2]) {
				out.write(("--" + mBoundary + "--\r\n").getBytes("UTF-8"));
			}
		}
	}
}
