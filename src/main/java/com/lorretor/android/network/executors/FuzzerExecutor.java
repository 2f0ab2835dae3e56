package com.lorretor.android.network.executors;

import android.content.Context;

import com.lorretor.android.network.callback.RequestResponse;
import com.lorretor.android.network.request.Request;
import com.lorretor.android.network.request.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Fuzzer Executor returns an error or a response loaded from disk for each
 * request. A {@link FuzzStrategy} may alter the response when fuzzing is on.
 */

public class FuzzerExecutor implements RequestExecutor {

    private Random mRandom1 = new Random() , mRandom2 = new Random();

    /** The TimeOut to Fuzz **/
    private long mTimeOut = mRandom1.nextLong();

    /** The APIs loaded from disk, keyed by call. */
    private HashMap<Call,Response> mAPIs = new HashMap<>();

    /**
     * TRUE - Fuzzer Mode is on,ready to take calls. On unless a subclass turns it off, as
     * MockExecutor does.
     */
    protected boolean mFuzzerOn = true;


    /**
     * Determines how any Responses Will Behave.
     */
    private FuzzStrategy mFuzzStrategy;


    /**
     * Get a Random TimeOut.
     * @return a TimeOut value from Fuzzers TimeOut parameter (Random).
     */
    private long nextTimeOut(){
        // This value is picked once when the executor is built, so every request through this
        // executor gets the same timeout.
        return  mTimeOut;
    }

    @Override
    public void execute(Context context, Request request) {
        request.setTimeOut(nextTimeOut());
        Call call = new Call(request.getUrl());


        // Responses are cached per url for the life of this executor. Disk is read only on the
        // first request for a url, and later requests get the same object back.
        Response response = mAPIs.get(call);
        if (response == null){
            response = APILoader.loadFromDisk(request.getUrl());
            mAPIs.put(call,response);
        }

        // The strategy works on the cached object itself, so its changes carry over to every later
        // request for the same url.
        if (mFuzzerOn) fuzzResponse(response);

        // Exactly one done call is made: either a success with the stored body, or a failure with
        // an exception and message.
        if (response.isSuccessful()){
            request.getCallback().done(context,
                    new SimpleResponseCallback(response.getResponse()),null,null);
        } else {
            request.getCallback().done(context, null, response.getException(),
                    response.getErrorMessage());
        }
    }

    private void fuzzResponse(Response response){
      if(mFuzzStrategy!=null) mFuzzStrategy.fuzzResponse(response);
    }

    /**
     * Sets the strategy used to fuzz responses.
     * @param strategy {@link FuzzStrategy}
     */
    public void setFuzzStrategy(FuzzStrategy strategy) {
        mFuzzStrategy = strategy;
    }


    /**
     * If no more Requests are needed , Cancel.
     * @param request {@link Request}
     */
    @Override
    public void cancelRequest(Request request) {
    }

    /**
     * If no more Requests are needed , Cancel.
     */
    @Override
    public void cancelRequests() {
    }

    /**
      * Simple Response object generated from data loaded from disk.
     */
    protected static class Response {
        /**
         * Body returned to the callback on success.
         */
        String positive;
        ArrayList<String> errors;

        public boolean isSuccessful() {
            return  true;
        }

        public String getResponse() {
            return positive;
        }

        public Throwable getException() {
            return  new RuntimeException("An Error Occurred");
        }

        public String getErrorMessage() {
            return "An Error Occurred.";
        }
    }

    /**
     * The Fuzz Strategy Interface
     * This allows for different strategies to be implemented.
     * If no strategy is set, the loaded response is returned unchanged.
     */
    public interface FuzzStrategy {
        /**
         * Receives the cached Response, so any change it makes stays in effect for later requests
         * with the same url.
         */
        void  fuzzResponse(Response response) ;
    }


    /**
     * APICall Object to compare against HashMap.
     */
    protected static class Call {
        private final String url;


        public Call(String url){

            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Call)) return false;
            Call other = (Call) o;
            // Null-safe comparison, so requests without a url share one cache entry. Keep this in
            // step with hashCode.
            return url == null ? other.url == null : url.equals(other.url);
        }

        @Override
        public int hashCode() {
            // A null url hashes to 0, matching equals.
            return url == null ? 0 : url.hashCode();
        }

    }

    /**
     * Simple RequestResponse implementation used to get RequestResponse data.
     */
    protected static class SimpleResponseCallback implements RequestResponse{

        private String data;

        public SimpleResponseCallback(String data){
            this.data  = data;
        }

        @Override
        public RequestResponse process(String response) {
            return this;
        }

        public JSONObject getJSONObject() {
            return null;
        }

        public JSONArray getJSONArray() {
            return null;
        }

        @Override
        public Object getData() {
            return data;
        }

        @Override
        public String[] pathToData() {
            return new String[0];
        }
    }

}
