/*
 * Client helpers for Base64 encoding and decoding of strings, URL validation, and the user-agent
 * strings for HTTP and web requests.
 */
package velnedex.corp.sportsbook.core;

import java.io.UnsupportedEncodingException;

public interface IClientUtils
{
    String getDecodedBase64String(String encodedString) throws UnsupportedEncodingException;

    String getHttpUserAgent(IClientContext context);

    boolean isUrlValid(String url);

    String getEncodedBase64String(String url) throws UnsupportedEncodingException;

    String getWebUserAgent();
}
