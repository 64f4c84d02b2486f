/*
 * EventBus event holding a result code and position text; posted by the player's previous button.
 */
package com.ixderex.keralaradiomusics;

public class Rewind_Bus {
    int mResult;
    String mResultValue;

    Rewind_Bus(int result, String resultValue) {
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
