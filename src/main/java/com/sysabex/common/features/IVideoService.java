/*
 * Controls for a video recording: start, pause and stop.
 */
package com.sysabex.common.features;

public interface IVideoService
{
    void startRecording();

    void pauseRecording();

    void stopRecording();
}
