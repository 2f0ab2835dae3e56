/*
 * Downloads an XML document from the path given by getPath and parses it on the background step of
 * the network callback. After a successful parse it reports true to the caller's callback.
 * Subclasses change the URL and parser by overriding getPath and getParser, which request calls
 * afresh for each request.
 */
package org.torvodex.android.met.content;

import android.content.Context;

import com.lorretor.android.netparser.RequestCallback2;
import com.lorretor.android.network.data.DataRequestFactory;
import com.lorretor.android.network.data.DataRequestInterface;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.torvodex.android.met.analytics.ExceptionSender;
import org.torvodex.android.met.content.parse.BaseParser;
import org.torvodex.android.met.content.parse.IndexParser;

public class IndexRequest {

    /**
     * The caller's callback receives only success (true) or the failure cause and value; the
     * parsed data is written by the parser itself.
     */
    public void request(final Context context, final RequestCallback2<Boolean> callback2) {
        String url = getPath();
        DataRequestInterface request = DataRequestFactory.newDataRequest(url);
        request.execute(context, new RequestCallback2<String>(String.class) {
            public void onSuccess(String value) {
                callback2.onSuccess(true);
            }

            public void onFailure(Throwable cause, String value) {
                callback2.onFailure(cause, value);
            }

            protected boolean onProcessInBackground(String value) {
                InputStream inputStream = null;
                boolean success = true;
                try {
                    // The downloaded text is turned back into a UTF-8 stream because the parser
                    // reads from an InputStream.
                    inputStream = IOUtils.toInputStream(value, "UTF-8");
                    // Qualified with IndexRequest.this so that a subclass override of getParser is
                    // used, not a member of the anonymous callback.
                    BaseParser parser = IndexRequest.this.getParser();
                    parser.parse(context, inputStream);
                } catch (Throwable t) {
                    success = false;
                    ExceptionSender.send(context, t, "IndexRequest-onProcessInBackground-Failed", false);
                    t.printStackTrace();
                } finally {
                    // The stream is closed in finally so it is released on both the success and
                    // failure paths.
                    if(inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            ExceptionSender.send(context, e, "IndexRequest-closeInputStream-Failed", false);
                            e.printStackTrace();
                        }
                    }
                }
                return success;
            }
        });
    }

    public BaseParser getParser() {
        return new IndexParser();
    }

    public String getPath() {
        return RequestHelper.getBaseUrl() + "index.xml";
    }
}
