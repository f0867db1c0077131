/*
 * Base for requests that carry a body. buildBody chooses the body in a fixed order: a ready
 * RequestBody first, then a string or byte payload with its media type, and otherwise the params
 * encoded by RequestUtil.
 */
package http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import http.params.RequestParams;
import request.RequestUtil;

public abstract class BodyRequest extends HttpRequest
{

    protected String content;
    protected byte bytes[];
    protected MediaType mediaType;
    protected RequestBody body;
    protected boolean skipEncoding;

    public BodyRequest(String url)
    {
        super(url);
        skipEncoding = false;
    }

    /**
     * If both content and bytes are set, content wins. A payload set without a mediaType falls
     * through to the params, and skipEncoding is passed on for that case.
     */
    public RequestBody buildBody()
    {
        if (body != null)
        {
            return body;
        }
        if (content != null && mediaType != null)
        {
            return RequestBody.create(mediaType, content);
        }
        if (bytes != null && mediaType != null)
        {
            return RequestBody.create(mediaType, bytes);
        } else
        {
            return RequestUtil.buildRequestBody(params, skipEncoding);
        }
    }

    public BodyRequest setStringBody(String content)
    {
        this.content = content;
        mediaType = RequestParams.MEDIA_TYPE;
        return this;
    }

    public BodyRequest setJsonBody(JSONObject jsonObject)
    {
        content = jsonObject.toString();
        mediaType = RequestParams.MEDIA_TYPE;
        return this;
    }
}
