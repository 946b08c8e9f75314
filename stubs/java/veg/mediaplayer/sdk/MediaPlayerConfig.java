// Stand-in for the VXG player SDK's configuration (veg.mediaplayer.sdk, served by no registry):
// it keeps what the app sets; the stand-in player reads only the connection URL.
package veg.mediaplayer.sdk;

/**
 * Holds the player settings as plain fields: each setter only stores its value, and the connection
 * URL is the only one with a getter, so the other values can't be read back.
 */
public class MediaPlayerConfig {
    private String connectionUrl = "";
    private int networkProtocol, detectionTime, bufferingTime, bufferingSize, decodingType, decoderLatency;
    private int synchroEnable, enableAudio, dropVideoFrames, aspectRatioMode, dataReceiveTimeout;
    private String recordPath = "";
    private int recordFlags, recordSplitTime, recordSplitSize;

    public String getConnectionUrl() { return connectionUrl; }
    public void setConnectionUrl(String url) { connectionUrl = url; }
    public void setConnectionNetworkProtocol(int value) { networkProtocol = value; }
    public void setConnectionDetectionTime(int value) { detectionTime = value; }
    public void setConnectionBufferingTime(int value) { bufferingTime = value; }
    public void setConnectionBufferingSize(int value) { bufferingSize = value; }
    public void setDecodingType(int value) { decodingType = value; }
    public void setDecoderLatency(int value) { decoderLatency = value; }
    public void setSynchroEnable(int value) { synchroEnable = value; }
    public void setEnableAudio(int value) { enableAudio = value; }
    public void setSynchroNeedDropVideoFrames(int value) { dropVideoFrames = value; }
    public void setAspectRatioMode(int value) { aspectRatioMode = value; }
    public void setDataReceiveTimeout(int value) { dataReceiveTimeout = value; }
    public void setRecordPath(String value) { recordPath = value; }
    public void setRecordFlags(int value) { recordFlags = value; }
    public void setRecordSplitTime(int value) { recordSplitTime = value; }
    public void setRecordSplitSize(int value) { recordSplitSize = value; }
}
