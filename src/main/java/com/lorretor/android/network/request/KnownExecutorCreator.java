/*
 * Picks a RequestExecutor by reflection, trying a fixed list of class names in order and
 * instantiating the first class that loads; returns null if none does.
 */
package com.lorretor.android.network.request;

import java.util.ArrayList;

public final class KnownExecutorCreator {

    final static ArrayList<String> KNOW_EXECUTORS = new ArrayList<String>() {{
        add("com.lorretor.android.volley.VolleyExecutor");
        add("com.lorretor.android.async.AsyncExecutor");
    }};

    // Creates the first known executor whose class is available.
    // Implemented executor classes need to be added to KNOW_EXECUTORS.
    public static RequestExecutor create() {
        Class<RequestExecutor> executorClass;
        RequestExecutor executor = null;

        for (String className: KNOW_EXECUTORS) {
            executorClass = null;
            try {
                // A missing class is logged, then skipped below.
                executorClass = (Class<RequestExecutor>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if(executorClass==null) continue;
            try {
                // Needs an accessible no-argument constructor.
                executor = executorClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Stops at the first loaded class even if instantiation failed, and returns null in
            // that case.
            break;
        }
        return executor;
    }


}
