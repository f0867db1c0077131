/*
 * Builds OkHttp request parts from the app's parameter holders. createRequestBuilder turns a
 * CacheEntry header map into a Request.Builder, and appendQueryParams appends URL-encoded,
 * multi-valued query parameters to a URL string. buildRequestBody chooses between a form-encoded
 * and a multipart body. The three methods are independent, so a caller combines the builder, the
 * URL and the body itself. Header and encoding exceptions are caught and passed to ErrorLogger.
 */
package request;

import app.event.PartHelper;

import http.params.CacheEntry;
import http.params.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class RequestUtil {

    /**
     * An empty header map gives a bare builder; otherwise each entry is added in map order. If one
     * add throws, for example on a name OkHttp rejects, the loop stops and the headers added so
     * far are still applied.
     */
    public static Request.Builder createRequestBuilder(CacheEntry headerParams) {
        Request.Builder builder;
        if (headerParams.headers.isEmpty()) {
            builder = new Request.Builder();
        } else {
            //添加http头
            Headers.Builder headersBuilder = new Headers.Builder();
            try {
                Iterator<Map.Entry<String, String>> iterator = headerParams.headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    headersBuilder.add(entry.getKey(), entry.getValue());
                }
            } catch (Exception exception) {
                ErrorLogger.logStackTrace(exception);
            }

            builder = new Request.Builder().headers(headersBuilder.build());
        }
        return builder;
    }


    /**
     * 返回拼接好查询参数的接口地址
     */
    public static String appendQueryParams(String url, Map<String, List<String>> queryParams) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            //若之前的uri中不包含参数，则添加参数符
            if (url.indexOf('&') > 0 || url.indexOf('?') > 0) {
                builder.append("&");
            } else {
                builder.append("?");
            }
            //拼接uri的params字符串
            Iterator iterator = queryParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) iterator.next();
                Iterator valueIterator = entry.getValue().iterator();
                while (valueIterator.hasNext()) {
                    // URLEncoder form-encodes, so "a b" becomes a+b and "&" becomes %26.
                    String encodeParam = URLEncoder.encode((String) valueIterator.next(), "UTF-8");
                    //拼接_key_=_value_&
                    builder.append(entry.getKey()).append("=").append(encodeParam);
                    builder.append("&");
                }
            }
            //删除最后一个&
            builder.deleteCharAt(builder.length() - 1);
            // With no parameters, the character removed is the separator itself, so the URL comes
            // back unchanged.
            return builder.toString();
        } catch (UnsupportedEncodingException exception) {
            ErrorLogger.logStackTrace(exception);
            // On an encoding failure the URL is returned without any of the parameters.
            return url;
        }
    }


    //创建RequestBody
    public static RequestBody buildRequestBody(RequestParams requestParams, boolean isMulti) {
        // Uses a url-encoded form only when values is empty and isMulti is false, and a
        // multipart/form-data body otherwise. In both cases each multiValues value becomes its own
        // field, and the key repeats once for each value.
        RequestBody requestBody;
        if (requestParams.values.isEmpty() && !isMulti) {
            FormBody.Builder formBuilder = (new FormBody.Builder());
            for (String parameterName : ((Map<String, List<String>>) requestParams.multiValues).keySet()) {
                Iterator<String> valueIterator = ((Map<String, List<String>>) requestParams.multiValues).get(parameterName).iterator();
                while (valueIterator.hasNext()) {
                    formBuilder.add(parameterName, (valueIterator.next()));
                }
            }
            requestBody = formBuilder.build();
        } else {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (!requestParams.multiValues.isEmpty()) {
                for (Map.Entry<String, List<String>> multiValue : ((Map<String, List<String>>) requestParams.multiValues).entrySet()) {
                    Iterator<String> valueIterator = multiValue.getValue().iterator();
                    while (valueIterator.hasNext()) {
                        multipartBuilder.addFormDataPart(multiValue.getKey(), (valueIterator.next()));
                    }
                }
            }

            //values 中只要有元素就会抛出异常
            Iterator<Map.Entry<String, List<Object>>> entryIterator = requestParams.values.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Iterator<Object> valueIterator = entryIterator.next().getValue().iterator();
                if (valueIterator.hasNext()) {
                    PartHelper.addPart(valueIterator.next());
                    throw null;
                }
            }
            // Reached only when every list in values is empty, so the multipart body holds just
            // the multiValues fields. OkHttp's build rejects a multipart body with no parts.
            requestBody = multipartBuilder.build();
        }
        return requestBody;
    }
}
