/*
 * Implements HttpClient on OkHttp with synchronous calls. Every GET and POST overload builds an
 * OkHttp Request and passes it to performRequest. That method runs the request on the calling
 * thread, reads or streams the body, turns failures into RequestException, and notifies the
 * registered listeners before returning or throwing. Form posts pick a URL-encoded or multipart
 * body from HttpClientFormData, and an optional CookieJar such as DefaultCookieHandler supplies
 * and stores cookies for every call.
 */
package velnedex.corp.sportsbook.core.network.http;

import velnedex.corp.sportsbook.core.data.parser.common.StreamParser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class OkHttpClientImpl implements HttpClient {

    /**
     * Copy-on-write, so listeners can be added or removed while performRequest iterates over them
     * on another thread.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final OkHttpClient mClient;

    /**
     * The same timeout in seconds applies to connect, read and write. With a null cookieJar the
     * builder keeps OkHttp's default jar, which stores no cookies.
     */
    public OkHttpClientImpl(long timeoutSec, @Nullable CookieJar cookieJar) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(timeoutSec, TimeUnit.SECONDS);
        builder.readTimeout(timeoutSec, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutSec, TimeUnit.SECONDS);
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }
        this.mClient = builder.build();
    }

    public OkHttpClientImpl(long timeoutSec) {
        this(timeoutSec, null);
    }

    @Override
    public HttpResponse performGET(String url, @Nonnull Map<String, String> headers, RequestLifecycleListener listener) throws RequestException {
        // Passing a null parser makes performRequest return the body as a string.
        return performGET(url, headers, null, listener);
    }

    @Override
    public HttpResponse performGET(String url, @Nonnull Map<String, String> headers, StreamParser<?> parser, RequestLifecycleListener listener) throws RequestException {
        return performRequest(new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .build(),
            parser, listener);
    }

    @Override
    public HttpResponse performPOST(String url, String mediaType, String content, @Nonnull Map<String, String> headers, RequestLifecycleListener listener) throws RequestException {
        return performPOST(url, mediaType, content, headers, null, listener);
    }

    @Override
    public HttpResponse performPOST(String url, String mediaType, String content, @Nonnull Map<String, String> headers, StreamParser<?> parser, RequestLifecycleListener listener) throws RequestException {
        // MediaType.parse returns null for a type string it cannot parse, and the body is then
        // sent without a content type.
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), content);
        return performRequest(new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .post(body)
                .build(),
                parser, listener);
    }

    @Override
    public HttpResponse performPOST(String url, HttpClientFormData data, Map<String, String> headers, RequestLifecycleListener listener) throws RequestException {
        return performPOST(url, data, headers, null, listener);
    }

    @Override
    public HttpResponse performPOST(String url, HttpClientFormData data, Map<String, String> headers, StreamParser<?> parser, RequestLifecycleListener listener) throws RequestException {
        RequestBody body;
        // With no files the form is sent as application/x-www-form-urlencoded; any file switches
        // the whole form, fields included, to multipart/form-data.
        if (data.getFiles().isEmpty()) {
            body = createFormBody(data);
        } else {
            body = createMultipartFormBody(data);
        }

        return performRequest(new Request.Builder()
                    .url(url)
                    .headers(Headers.of(headers))
                    .post(body)
                    .build(),
                parser, listener);
    }

    private RequestBody createFormBody(HttpClientFormData data) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> param : data.getParams()) {
            builder.add(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    private RequestBody createMultipartFormBody(HttpClientFormData data) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (Map.Entry<String, String> param : data.getParams()) {
            builder.addFormDataPart(param.getKey(), param.getValue());
        }

        for (HttpClientFormData.FileData fileData : data.getFiles()) {
            // Each file is wrapped in a streaming RequestBody, so its bytes are read from the
            // InputStream only when OkHttp writes the request.
            builder.addFormDataPart(fileData.name, fileData.fileName, new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(fileData.mediaType);
                }

                @Override
                public long contentLength() {
                    // A length of -1 tells OkHttp the size is unknown, because the stream cannot
                    // be measured in advance.
                    return -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    Source source = null;
                    try {
                        source = Okio.source(fileData.inputStream);
                        sink.writeAll(source);
                    } finally {
                        // The source, and with it the caller's InputStream, is closed after
                        // writing even on failure, so the stream belongs to this body once it is
                        // added.
                        Util.closeQuietly(source);
                    }
                }
            });
        }
        return builder.build();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private HttpResponse performRequest(Request request, @Nullable StreamParser<?> parser, @Nullable RequestLifecycleListener listener) throws RequestException {
        RequestException requestException = null;
        String url = request.url().toString();
        // Defaults for when no response arrives: status -1, no headers and an empty body go into
        // the HttpResponse of any resulting exception.
        String responseBody = "";

        int responseStatus = -1;
        Map<String, List<String>> responseHeaders = Collections.emptyMap();

        try {
            if (listener != null) listener.onRequestStarted();

            // execute blocks the calling thread until a response arrives or a timeout fires.
            Response response = mClient.newCall(request).execute();

            boolean isSuccessful = response.isSuccessful();
            responseStatus = response.code();
            responseHeaders = response.headers().toMultimap();

            if (response.body() != null) {
                if (parser == null) {
                    responseBody = response.body().string();
                    if (listener != null) listener.onRequestFinished();
                } else if (isSuccessful) {
                    // With a parser, onRequestFinished fires before parsing starts, so parsing
                    // time falls outside the start/finish window and the returned body stays
                    // empty.
                    if (listener != null) listener.onRequestFinished();
                    parser.parseStream(response.body().byteStream());
                } else {
                    // An error response is not handed to the parser; its body is closed unread, so
                    // the exception carries an empty body.
                    Util.closeQuietly(response.body());
                    if (listener != null) listener.onRequestFinished();
                }
            } else {
                if (listener != null) listener.onRequestFinished();
                requestException = new RequestException(new HttpResponse(url, responseStatus, responseHeaders, ""), null);
            }

            // When the status is also unsuccessful, this replaces the exception built for a null
            // body. For example, a 404 without a parser has its body read as text and becomes a
            // RequestException with status 404, that text, and result type HTTP_ERROR.
            if (!isSuccessful) {
                requestException = new RequestException(new HttpResponse( url, responseStatus, responseHeaders, responseBody), null);
            }

        } catch (IOException e) {
            // IOException covers failed connections and timeouts; RequestException classifies it
            // as TIMEOUT_ERROR for SocketTimeoutException and as CONNECTION_ERROR otherwise.
            if (listener != null) listener.onRequestFinished();
            requestException = new RequestException(new HttpResponse(url, responseStatus, responseHeaders, responseBody), e);
        } catch (Exception e) {
            requestException = new RequestException(new HttpResponse(url, responseStatus, responseHeaders, responseBody), e);
        }

        if (requestException != null) {
            // Listeners are told of the failure before it is thrown to the caller.
            for (Listener l : mListeners) {
                l.onHttpRequestError(requestException);
            }

            throw requestException;
        }

        // Reached only on success. The response is built from the final status, headers and body,
        // and the body is empty whenever a parser consumed it.
        HttpResponse httpResponse = new HttpResponse(request.url().toString(), responseStatus, responseHeaders, responseBody);
        for (Listener l : mListeners) {
            l.onHttpRequestSuccess(httpResponse);
        }

        return httpResponse;
    }
}
