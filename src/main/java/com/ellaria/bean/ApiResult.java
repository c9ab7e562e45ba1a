/*
 * Holds the numeric code and message of a JSON API reply, read by JsonResponseParser through the
 * xUtils HttpResponse annotation.
 */
package com.ellaria.bean;

import com.ellaria.utils.JsonResponseParser;

import java.io.Serializable;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ApiResult implements Serializable {
    public int code;
    public String message;

    /**
     * Defaults to code 0 and an empty message.
     */
    public ApiResult(){
        this(0, "");
    }

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
