/*
 * Configure a parser through the three setters, then call getResponseData for the parsed value
 * maps.
 */
package json.response;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface ResponseParser {

    List getResponseData();

    void setJsonObject(JSONObject json);

    void setResponse(String responseString);

    void setParameterDescriptions(Map parameterDescriptions);
}
