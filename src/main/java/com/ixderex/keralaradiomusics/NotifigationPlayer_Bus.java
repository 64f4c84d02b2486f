/*
 * Event type posted on EventBus to toggle playback; MusicService.doThis receives it by type and
 * reads neither field.
 */
package com.ixderex.keralaradiomusics;

public class NotifigationPlayer_Bus
{
    int mResult;
    String mResultValue;

    NotifigationPlayer_Bus(int result, String resultValue)
    {
        this.mResult = result;
        this.mResultValue = resultValue;
    }

    public int getResult()
    {
        return mResult;
    }

    public String getResultValue()
    {
        return mResultValue;
    }



}
