/*
 * A request value filled in by RequestBuilder's chained setters. build hands the builder's url,
 * method and params to a new Request, which keeps that same params map, so later changes to the
 * map show in the request.
 */
package com.garvevio.opensdk.http;

import java.util.Map;

/**
 * One API call of the open SDK: URL, method and parameters (query for GET, form body for POST).
 */
public class Request {
    private final String url;
    private final HttpConstants.HttpMethod method;
    private final Map<String, Object> params;

    private Request(RequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.params = builder.params;
    }

    public String getUrl() {
        return url;
    }

    public HttpConstants.HttpMethod getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public static class RequestBuilder {
        private String url;
        /**
         * GET unless method() is called.
         */
        private HttpConstants.HttpMethod method = HttpConstants.HttpMethod.GET;
        /**
         * May stay null; HttpUtils.encodeParams turns null params into empty text.
         */
        private Map<String, Object> params;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder method(HttpConstants.HttpMethod method) {
            this.method = method;
            return this;
        }

        public RequestBuilder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
