/*
 * Collects form fields and file parts for a POST. The add calls append in order and return this
 * for chaining. OkHttpClientImpl reads both lists to choose between a URL-encoded and a multipart
 * body.
 */
package velnedex.corp.sportsbook.core.network.http;

import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpClientFormData {

    /**
     * One multipart file part. Its package-private fields are read directly when the body is
     * written, and the stream is consumed and closed at that point.
     */
    public static class FileData {

        final String name;
        final String fileName;
        final String mediaType;
        final InputStream inputStream;

        public FileData(String name, String fileName, String mediaType, InputStream inputStream) {
            this.name = name;
            this.fileName = fileName;
            this.mediaType = mediaType;
            this.inputStream = inputStream;
        }
    }

    /**
     * A list of entries rather than a map, so repeated names and insertion order are kept; two
     * add("id", ...) calls send id twice.
     */
    private List<Map.Entry<String, String>> params = new ArrayList<>();
    private List<FileData> files = new ArrayList<>();

    public HttpClientFormData() {
    }

    public HttpClientFormData(String name, String value) {
        params.add(new AbstractMap.SimpleEntry<String, String>(name, value));
    }

    public HttpClientFormData add(String name, String value) {
        params.add(new AbstractMap.SimpleEntry<String, String>(name, value));
        return this;
    }

    public HttpClientFormData add(String name, String fileName, String mediaType, InputStream inputStream) {
        files.add(new FileData(name, fileName, mediaType, inputStream));
        return this;
    }

    public HttpClientFormData add(FileData file) {
        files.add(file);
        return this;
    }

    public List<Map.Entry<String, String>> getParams() {
        return params;
    }

    public List<FileData> getFiles() {
        return files;
    }
}
