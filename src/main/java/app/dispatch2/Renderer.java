package app.dispatch2;

import java.io.IOException;

import mediacommon.Format;
import mediasource.SampleStream;
import playeranalytics.PlayerId;

/**
 * Represents a renderer capable of rendering tracks.
 */
public interface Renderer extends PlayerMessage.Target {

    String getName();
    int getTrackType();
    void maybeThrowStreamError() throws IOException;
    boolean hasReadStreamToEnd();
    int getState();

    /**
     * Enables the renderer to render samples from the given stream.
     *
     * @param configuration The renderer configuration.
     * @param formats The enabled formats.
     * @param stream The {@link SampleStream} from which the renderer reads samples.
     * @param positionUs The current playback position.
     * @param joining Whether this renderer is being enabled to join an ongoing playback.
     * @param mayRenderStartOfStream Whether this renderer may render the start of the stream.
     * @param startPositionUs The start position of the stream.
     * @param offsetUs The offset for the stream's timestamps.
     * @throws RendererException If an error occurs.
     */
    void enable(
            RendererConfiguration configuration,
            Format[] formats,
            SampleStream stream,
            long positionUs,
            boolean joining,
            boolean mayRenderStartOfStream,
            long startPositionUs,
            long offsetUs)
            throws RendererException;
    void start() throws RendererException;
    /**
     * The start position and offset play the same roles as in enable, applied to the replacement
     * stream.
     */
    void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs)
            throws RendererException;
    SampleStream getStream();
    boolean isEnded();

    /**
     * Position and elapsed real time are separate microsecond readings. positionUs is the playback
     * position, not a wall-clock time.
     */
    void render(long positionUs, long elapsedRealtimeUs) throws RendererException;

    void setCurrentPositionUs(long positionUs) throws RendererException;

    /**
     * Both the current and the target speed are passed, so an implementation can see a speed
     * change that is still under way.
     */
    void setPlaybackSpeed(float currentSpeed, float targetSpeed) throws RendererException;

    void setCurrentStreamFinal();
    boolean isCurrentStreamFinal();
    void resetStreamState();
    void stop();
    void disable();
    void reset();
    MediaClock getMediaClock();
    long getReadingPositionUs();
    StreamCapabilities getSampleStream();
    boolean isReady();
    void handleMessage(int messageType, PlayerId message);

    interface Listener {
        void onReady();
        void onError();
    }
}
