/*
 * Turns an OkHttp response into a result, and may throw IOException.
 */
package app.http.convert;

import java.io.IOException;

import okhttp3.Response;

public interface ResponseConverter {
    Object convert(Response response) throws IOException;
}
