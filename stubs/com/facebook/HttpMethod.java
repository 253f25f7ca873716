/*
 * Stand-in for the Facebook SDK's HTTP methods of a Graph request; Facebook is not rebuilt.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
