/*
 * Builds PUT requests from a prepared body, adding an explicit Content-Length header taken from
 * that body.
 */
package http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

import request.ErrorLogger;
import request.RequestUtil;

public class PutRequest extends BodyRequest
{

    public PutRequest(String url)
    {
        super(url);
        method = "PUT";
    }

    public Request buildRequest(RequestBody requestBody)
    {
        try
        {
            // A failing contentLength is only logged, and the request is still built without the
            // header.
            headers.put("Content-Length", String.valueOf(requestBody.contentLength()));
        }
        catch (IOException e)
        {
            ErrorLogger.logStackTrace(e);
        }
        return RequestUtil.createRequestBuilder(headers).put(requestBody).url(url).tag(tag).build();
    }
}
