/*
 * Holds an int result and a string value, set once at construction and read back through getters.
 */
package com.ixderex.keralaradiomusics;

public class Forward_Bus {
    int mResult;
    String mResultValue;

    Forward_Bus(int result, String resultValue) {
        mResult = result;
        mResultValue = resultValue;
    }

    public int getResult() {
        return mResult;
    }

    public String getResultValue() {
        return mResultValue;
    }
}
