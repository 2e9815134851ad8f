/*
 * The HTTP methods a Request can carry; HttpTask sends the constant's name as the request method.
 */
package com.garvevio.opensdk.http;

public class HttpConstants {
    public enum HttpMethod {
        GET, POST
    }
}
