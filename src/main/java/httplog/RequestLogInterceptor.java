package httplog;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs each request and its response to java.util.logging under the given name, at the level set
 * with setLogLevel (INFO until set). setPrintLevel picks how much; nothing is logged until it is
 * set. OkHttp's HttpLoggingInterceptor writes the lines.
 */
public class RequestLogInterceptor implements Interceptor {

    public enum PrintLevel {
        /** Request and response lines, headers and bodies. */
        BODY
    }

    private final Logger logger;
    private volatile Level logLevel = Level.INFO;
    private final HttpLoggingInterceptor printer;

    public RequestLogInterceptor(String tag) {
        logger = Logger.getLogger(tag);
        printer = new HttpLoggingInterceptor(message -> logger.log(logLevel, message));
    }

    public void setPrintLevel(PrintLevel level) {
        printer.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    public void setLogLevel(Level level) {
        logLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return printer.intercept(chain);
    }
}
