/*
 * Reads a whole OkHttp response body as one string. The shared instance is created on the first
 * getInstance call through the holder class.
 */
package app.http.convert;

import java.io.IOException;

import okhttp3.Response;

public class StringResponseConverter implements ResponseConverter {
    @Override
    public String convert(Response response) throws IOException {
        return response.body().string();
    }

    public static StringResponseConverter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder  {
        private static StringResponseConverter INSTANCE = new StringResponseConverter();
    }
}
