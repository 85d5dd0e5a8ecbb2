package com.melraro.android.yubisashi.lib.send.arCameraMenu;

/**
 * Interface for processing a menu command 
 */
public interface SampleAppMenuInterface
{
    /**
     * Implementers handle one int command id and report the outcome as a boolean.
     */
    public boolean menuProcess(int command);
}
