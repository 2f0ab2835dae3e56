/*
 * Downloads one endpoint, the base url from RequestHelper followed by the given name, and parses
 * it with the given BaseParser on the request's background step. The parsed object is passed to
 * the caller's callback from that background step; the outer onSuccess does nothing. Network
 * failures go straight to the caller's onFailure.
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

public class MetRequest {

    private final String mTable;
    private final BaseParser mParser;

    public MetRequest(String table, BaseParser parser) {
        mTable = table;
        mParser = parser;
    }

    public <T> void request(final Context context, final RequestCallback2<T> callback) {
        DataRequestInterface dataRequest = DataRequestFactory.newDataRequest(RequestHelper.getBaseUrl() + mTable);
        dataRequest.execute(context, new RequestCallback2<String>(String.class) {
            @Override
            @SuppressWarnings("unchecked")
            protected boolean onProcessInBackground(String response) {
                boolean success = false;
                InputStream is = null;
                try {
                    is = IOUtils.toInputStream(response, "ISO-8859-1");

                    BaseParser parser = MetRequest.this.getParser();
                    Object results = parser.parse(getContext(), is);
                    is.close();
                    // The cast is unchecked, so the caller's T must match what the parser returns,
                    // e.g. a List<Card> from CardParser as fetchTable expects.
                    callback.onSuccess((T) results);
                    success = true;
                } catch (Throwable t) {
                    ExceptionSender.send(getContext(), t, "MetRequest-onProcessInBackground-Failed", false);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            ExceptionSender.send(getContext(), e, "MetRequest-closeInputStream-Failed", false);
                            e.printStackTrace();
                        }
                    }
                }
                return success;
            }

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                callback.onFailure(t, errorMessage);
            }
        });
    }

    public BaseParser getParser() {
        return mParser;
    }
}
