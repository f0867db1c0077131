/*
 * Builds GET requests with no body, whose params are sent as query-string values on the base URL.
 */
package http;

import okhttp3.Request;
import okhttp3.RequestBody;

import request.RequestUtil;

public class GetRequest extends HttpRequest
{

    public GetRequest(String url)
    {
        super(url);
        method = "GET";
    }

    public Request buildRequest(RequestBody requestBody)
    {
        okhttp3.Request.Builder builder = RequestUtil.createRequestBuilder(headers);
        // url is rebuilt from baseUrl on every call, so building twice doesn't append the query
        // params twice.
        url = RequestUtil.appendQueryParams(baseUrl, params.multiValues);
        return builder.get().url(url).tag(tag).build();
    }

    public RequestBody buildBody()
    {
        return null;
    }
}
