package com.transsion.jsonMapping;

import app.utils2.AppUtils;

import java.util.List;
import java.util.Map;

import json.response.JsonResponseParser;

import org.json.JSONObject;

/**
 * MappingCenter's name for the response-mapping engine: each call runs a fresh JsonResponseParser,
 * since responses of several sources are parsed at once.
 */
public class ResponseMappingCenterInner {

    /**
     * descriptions is a source's responseStr as a map (see JsonResponseParser), rules its
     * mappingRules. Returns one map per row, after an "out_" map when there is one.
     */
    public List<Map<String, Object>> parseMapping(Map<String, Object> descriptions, String response, JSONObject rules) {
        JsonResponseParser parser = new JsonResponseParser(AppUtils.getAppContext());
        parser.setParameterDescriptions(descriptions);
        parser.setResponse(response);
        parser.setJsonObject(rules);
        return parser.getResponseData();
    }
}
