package com.lorretor.android.network.executors;

/**
 * MockExecutor returns stored data without fuzzing it.
 */
public class MockExecutor extends FuzzerExecutor {

    /**
     * With fuzzing off, execute never calls the strategy, so loaded responses are returned
     * unchanged.
     */
    public MockExecutor(){
        mFuzzerOn = false;
    }

}
