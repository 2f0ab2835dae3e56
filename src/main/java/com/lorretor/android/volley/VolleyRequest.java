/*
 * Adapts a library Request to a Volley string request. Headers, form params and content type come
 * from the wrapped request. The body is a multipart entity built once in the constructor from its
 * file list, or else the request's own string body, or else Volley's encoding of the params. On a
 * response, raw headers go to the original callback if it handles headers, and the decoded text
 * goes to the request's preprocessor. After delivery the wrapped request is dropped, so mRequest
 * must not be read once an error or a final response is delivered.
 */
package com.lorretor.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorretor.android.network.callback.RequestResponse;
import com.lorretor.android.network.handler.ResponseHeadersHandler;
import com.lorretor.android.network.handler.SetHeaders;
import com.lorretor.android.network.request.MultipartObject;
import com.lorretor.android.network.request.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class VolleyRequest extends StringRequest {
	/**
	 * Null unless shouldBuild accepted the file list; whether it is set decides both
	 * getBodyContentType and getBody.
	 */
	private SimpleMultipartEntity entity;
	/**
	 * Set by both constructors before buildMultipartEntity, which reads its file list.
	 */
	Request mRequest;

	public VolleyRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Request request) {
		super(method,url, listener,errorListener);
		mRequest = request;
		buildMultipartEntity();
	}

	public VolleyRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Request request) {
		super(url,listener,errorListener);
		mRequest = request;
		buildMultipartEntity();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = mRequest.getHeaders();

		// A null header map from the request becomes an empty map, so Volley never receives null.
		if(headers == null) {
			headers = new HashMap<>();
		}

		return headers;
	}

	@Override
	public Map<String, String> getParams() {
		return mRequest.getRequestParams();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {

        if (mRequest.getOriginalCallback() instanceof ResponseHeadersHandler) {
            ((ResponseHeadersHandler) mRequest.getOriginalCallback()).onHeadersAvailable(response.headers);
        }

		// StringRequest decodes the bytes with the charset named in the response's Content-Type
		// header.
		Response<String> responseString = super.parseNetworkResponse(response);
		// The preprocessor is chosen from the decoded text and is used below without a null check.
		RequestResponse preprocessor = mRequest.getPreproccesor(responseString.result);

        // Handed a copy, so changes the preprocessor makes leave the response's own header map as
        // it was.
        if (preprocessor instanceof SetHeaders) {
            ((SetHeaders) preprocessor).setHeaders(new HashMap<>(response.headers));
        }

		preprocessor.process(responseString.result);
		return responseString;
	}

	@Override
	public String getBodyContentType() {
		// Precedence is the multipart entity first, then the request's declared type, then
		// Volley's form-encoded default.
		String contentType = null;
		if(entity != null) {
			contentType = entity.getContentType().getValue();
		} else if (mRequest.getContentType() != null) {
			contentType = mRequest.getContentType();
		} else {
			contentType = super.getBodyContentType();
		}
		
		return contentType;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
        	if(entity != null) {
	            entity.writeTo(bos);
        	} else {
        		// With no string body, Volley's base getBody encodes the map from getParams, here
        		// the request params.
        		if(mRequest.getBody() == null) {
        			return super.getBody();
        		} else {
        			// Encoded as UTF-8 whatever content type the request declares.
        			return mRequest.getBody().getBytes("utf-8");
        		}
        	}
        } catch (Exception e) {
        	// The body can't be written, e.g. an attached file is missing, so the request fails
        	// rather than sending another body under the multipart content type.
        	throw new AuthFailureError(e.getMessage(), e);
        }
        // Reached only on the multipart path, where the entity wrote into bos.
        return bos.toByteArray();
	}
	
	/**
	 * Controls the order multipart objects are added.
	 */
	private void buildMultipartEntity() {
		ArrayList<MultipartObject> files = mRequest.getFileList();
		if(shouldBuild(files)) {
	        entity = new SimpleMultipartEntity();
	       
			//Sort data in order of Strings, Files
			Collections.sort(files, new MultipartObjectComparator() );
			for(int i = 0; i < files.size(); i++) {
				boolean isLast = false;
				
				// isLast is true only for the final part after sorting, e.g. the third of three
				// parts.
				if(i == files.size() - 1) {
					isLast = true;
				}
				
				MultipartObject part = files.get(i);
				
				if(!part.isFile()) {
					entity.addPart(part.getName(), part.getValue(), isLast);
				} else {
					File file = new File(part.getValue());
					entity.addPart(part.getName(), file, isLast);
				}
			}
		}
	}
	
	/**
	 * Multipart is chosen for two or more parts of any kind, or for a single part that is a file.
	 * A single text part, an empty list or null leaves entity null, so one text field alone goes
	 * out as an ordinary body.
	 */
	protected boolean shouldBuild(ArrayList<MultipartObject> files) {
		boolean shouldBuild = false;
		
		if(files != null) {
			if(files.size() > 1) {
				shouldBuild = true;
			} else if(files.size() == 1) {
				if(files.get(0).isFile()) {
					shouldBuild = true;
				}
			}
		}
		
		return shouldBuild;
	}
	
	@Override
	protected void deliverResponse(String response) {
		super.deliverResponse(response);
		// Kept while the network refresh of a soft-expired cached answer, which reads it, is still
		// to run; otherwise it is null from here on.
		if (getCacheEntry() == null || !getCacheEntry().refreshNeeded()) mRequest = null; // nullify references to object no longer needed.
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		// An error is final, so the wrapped request is dropped at once.
		mRequest = null;  // nullify references to object no longer needed.
	}


	public class MultipartObjectComparator implements Comparator<MultipartObject> {

		@Override
		public int compare(MultipartObject o1, MultipartObject o2) {
			// Returns 0 for two parts of the same kind, and Collections.sort is stable, so text
			// parts and file parts each keep the order they were added in.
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
