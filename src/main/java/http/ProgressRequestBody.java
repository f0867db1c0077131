/*
 * Wraps a RequestBody so that the bytes written out are counted and reported to a
 * ProgressListener. writeTo places a CountingSink between the delegate and the real sink. It then
 * flushes the buffered wrapper, so the final bytes also pass through the counter. Length and media
 * type come straight from the delegate, with -1 as the length when the delegate throws.
 */
package http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import app.network2.OkGo;
import request.ErrorLogger;

public class ProgressRequestBody extends RequestBody
{
    public static interface ProgressListener
    {

        /**
         * writed and total are byte counts; speed is bytes per second over the last reporting
         * window.
         */
        public abstract void onProgress(long writed, long total, long speed);
    }

    /**
     * Counts bytes as they pass through. Progress is reported at most once per
     * OkGo.refreshTime milliseconds, plus once at completion.
     */
    protected final class CountingSink extends ForwardingSink
    {

        /**
         * lastTime starts at 0, so the first window spans the whole epoch time; its elapsed
         * seconds are huge, and the first reported speed comes out as 0.
         */
        private long bytesWritten;
        private long totalBytes;
        private long lastTime;
        private long lastBytes;

        public void write(Buffer buffer, long byteCount)
                throws IOException
        {
            super.write(buffer, byteCount);
            if (totalBytes <= 0L)
            {
                // Read on the first write. If the length stays unknown (-1), it is re-read on each
                // write, and bytesWritten never equals it, so only the time interval triggers
                // reports.
                totalBytes = contentLength();
            }
            bytesWritten += byteCount;
            long now = System.currentTimeMillis();
            // report when the interval has passed or the whole body is written
            if (now - lastTime >= OkGo.refreshTime || bytesWritten == totalBytes)
            {
                // Whole seconds, rounded down and at least 1. For example, 1500 ms gives 1, so
                // 3000 bytes in that window report a speed of 3000.
                long elapsedSeconds = (now - lastTime) / 1000L;
                if (elapsedSeconds == 0L)
                {
                    elapsedSeconds++;
                }
                long speed = (bytesWritten - lastBytes) / elapsedSeconds;
                if (listener != null)
                {
                    listener.onProgress(bytesWritten, totalBytes, speed);
                }
                lastTime = System.currentTimeMillis();
                lastBytes = bytesWritten;
            }
        }

        public CountingSink(Sink sink)
        {
                            super(sink);
            bytesWritten = 0L;
            totalBytes = 0L;
                            }
    }


    protected RequestBody delegate;
    protected ProgressListener listener;
    protected CountingSink countingSink;

    public ProgressRequestBody(RequestBody requestBody)
    {
        delegate = requestBody;
    }

    public void setListener(ProgressListener progressListener)
    {
        listener = progressListener;
    }

    public long contentLength()
    {
        try
        {
            return delegate.contentLength();
        }
        catch (IOException e)
        {
            ErrorLogger.logStackTrace(e);
        }
        return -1L;
    }

    public MediaType contentType()
    {
        return delegate.contentType();
    }

    public void writeTo(BufferedSink bufferedSink)
            throws IOException
    {
        // A new CountingSink per call resets the counters, so a repeated write counts from zero
        // again.
        countingSink = new CountingSink(bufferedSink);
        BufferedSink buffered = Okio.buffer(countingSink);
        delegate.writeTo(buffered);
        buffered.flush();
    }
}
