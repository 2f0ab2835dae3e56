package com.lorretor.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.lorretor.android.network.request.MultipartObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * POST request whose body is a multipart entity, with string parts sorted before file parts.
 */
public class MultipartRequest extends Request<String> {

	/**
	 * Receives the fixed "Uploaded" string from parseNetworkResponse, not the server body.
	 */
	private final Response.Listener<String> mListener;
	
	private SimpleMultipartEntity entity = new SimpleMultipartEntity();
	private ArrayList<MultipartObject> mData = new ArrayList<MultipartObject>();
	
	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		
        buildMultipartEntity();
	}

	/**
	 * Controls the order multipart objects are added. Builds a new entity from every part added so
	 * far, so it runs again after each addPart.
	 */
	private void buildMultipartEntity() {
		entity = new SimpleMultipartEntity();
		//Sort data in order of Strings, Files
		Collections.sort(mData, new MultipartObjectComparator() );
		// isLast is true only for the final element, e.g. with three parts only index 2 is passed
		// true.
		for(int i = 0; i < mData.size(); i++) {
			boolean isLast = false;
			
			if(i == mData.size() - 1) {
				isLast = true;
			}
			
			MultipartObject part = mData.get(i);
			
			if(!part.isFile()) {
				entity.addPart(part.getName(), part.getValue(), isLast);
			} else {
				// For file parts the value is a path, turned into a File only when the entity is
				// built.
				File file = new File(part.getValue());
				entity.addPart(part.getName(), file, isLast);
			}
		}
	}
	
	public void addPart(String name, String value) {
		addPart(name, value, false);
	}
	
	/**
	 * With isFile true, value must be a file path rather than text.
	 */
	public void addPart(String name, String value, boolean isFile) {
		mData.add(new MultipartObject(name, value, isFile));
		buildMultipartEntity();
	}
	
	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	
	@Override
	public byte[] getBody() throws AuthFailureError {
		
		// If writeTo fails, e.g. an attached file is missing, the error is logged and the request
		// fails rather than sending a part of the body.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError(e.getMessage(), e);
        }
        return bos.toByteArray();
	}
	
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The response body is ignored; success always delivers "Uploaded".
		return Response.success("Uploaded", getCacheEntry());
	}
	
	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	/**
	 * Orders only by string versus file; two parts of the same kind compare equal.
	 */
	public class MultipartObjectComparator implements Comparator<MultipartObject> {

		@Override
		public int compare(MultipartObject o1, MultipartObject o2) {
			int result = 0;
			
			if(!o1.isFile() && o2.isFile()) {
				//Sort Strings before Files
				result = -1;
			} else if(o1.isFile() && !o2.isFile()) {
				//Sort Strings before Files
				result = 1;
			}
			
			return result;
		}
		
	}
}
