package com.ellaria.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * Plugs Gson into xUtils HTTP responses. The body string is turned into the requested result type,
 * and no response is rejected before parsing.
 */
public class JsonResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        Object resultObject = null;
        // A List needs the full generic Type so Gson knows the element class. For any other
        // result, the raw class is enough.
        if (resultClass == List.class) {
            resultObject = new Gson().fromJson(result, resultType);
        } else {
            resultObject = new Gson().fromJson(result, resultClass);
        }
        return resultObject;
    }
}
