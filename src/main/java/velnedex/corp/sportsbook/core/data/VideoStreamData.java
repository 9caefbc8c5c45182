/*
 * Holds the outcome of a video stream lookup for an event: a stream URL, an event id, a status
 * code and an error type. The object counts as valid only when it has a URL. The nested
 * VideoParser builds one from three response formats. parseIMG maps JSON fields directly with
 * Gson. parseATR walks a JSON envelope for the first adaptive HLS stream, or maps its error code.
 * parseRUK maps plain status words to error types, or otherwise walks an XML document for a launch
 * URL. Some paths return an object with neither a URL nor an error type.
 */
package velnedex.corp.sportsbook.core.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter.VideoErrorType;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoStreamData {

    /**
     * Gson fills these three fields in parseIMG from the JSON keys in the annotations, so the key
     * "hlsUrl" lands in streamUrl.
     */
    @SerializedName("eventId")
    private String eventId;
    @SerializedName("hlsUrl")
    private String streamUrl;
    @SerializedName("statusCode")
    private int statusCode;

    /**
     * Set by the error branches of parseATR and parseRUK, and stays null whenever none of them
     * runs, including every success path.
     */
    private VideoErrorType errorType;

    public String getEventId() {
        return eventId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Returns the value it has just stored; the parsers below ignore that return.
     */
    public String setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
        return this.streamUrl;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Validity depends only on streamUrl, so an object holding an error type, or any statusCode,
     * is still judged by the URL alone.
     */
    public boolean isValid() {
        return !Strings.isNullOrEmpty(streamUrl);
    }

    public VideoErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(VideoErrorType errorType) {
        this.errorType = errorType;
    }

    static class VideoParser {

        /**
         * Parses the text to a tree first and then lets Gson bind the annotated fields; a
         * top-level value that is not a JSON object makes the cast throw.
         */
        static VideoStreamData parseIMG(String data) {
            final JsonParser parser = new JsonParser();
            final JsonObject json = (JsonObject) parser.parse(data);
            final Gson gson = new Gson();
            return gson.fromJson(json, VideoStreamData.class);
        }

        static VideoStreamData parseATR(String data) {
            final JsonParser parser = new JsonParser();
            final JsonObject json = (JsonObject) parser.parse(data);
            final VideoStreamData videoStreamData = new VideoStreamData();

            if (json != null) {
                // A missing IsOK key counts the same as false and sends control to the error
                // branch.
                final boolean isResultOK = json.has("IsOK") && json.get("IsOK").getAsBoolean();
                if (isResultOK) {
                    if (json.has("EventInfo")) {
                        final JsonObject eventInfo = json.getAsJsonObject("EventInfo");
                        if (eventInfo.has("Streams")) {
                            final JsonArray streams = eventInfo.getAsJsonArray("Streams");
                            // Streams are checked in array order, and the first match wins, so a
                            // later matching stream is never read.
                            for (final JsonElement el : streams) {
                                final JsonObject stream = el.getAsJsonObject();
                                // The has checks run before the get calls, so each get only reads
                                // a present key; matching ignores case, e.g. MediaFormat "hls"
                                // with BitrateLevel "ADAPTIVE" and a Url qualifies.
                                if (stream.has("BitrateLevel") &&
                                    stream.has("Url") && stream.has("MediaFormat") &&
                                    stream.get("MediaFormat").getAsString().equalsIgnoreCase("HLS") &&
                                    stream.get("BitrateLevel").getAsString().equalsIgnoreCase("Adaptive")) {
                                    videoStreamData.setStreamUrl(stream.get("Url").getAsString());
                                    return videoStreamData;
                                }
                            }
                        }
                    }
                } else {
                    // Without an Error object holding an ErrorCode, the result carries neither a
                    // URL nor an error type.
                    if (json.has("Error")) {
                        final JsonObject error = json.getAsJsonObject("Error");
                        if (error.has("ErrorCode")) {
                            final String errorCode = error.get("ErrorCode").getAsString();
                            // Codes must match exactly, case included, and any unlisted code
                            // becomes TECHNICAL_ERROR.
                            switch(errorCode) {
                                case "EVENT_NOT_STARTED":
                                    videoStreamData.setErrorType(VideoErrorType.EVENT_NOT_STARTED);
                                 break;
                                case "EVENT_OVER":
                                    videoStreamData.setErrorType(VideoErrorType.EVENT_OVER);
                                break;
                                case "EVENT_NO_STREAMS":
                                    // The provider code EVENT_NO_STREAMS is reported as
                                    // NO_STREAM_AVAILABLE.
                                    videoStreamData.setErrorType(VideoErrorType.NO_STREAM_AVAILABLE);
                                    break;
                                case "USAGE_LIMITS_BREACHED":
                                    videoStreamData.setErrorType(VideoErrorType.USAGE_LIMITS_BREACHED);
                                    break;
                                case "GENERIC_ERROR":
                                    videoStreamData.setErrorType(VideoErrorType.GENERIC_ERROR);
                                    break;
                                default:
                                    videoStreamData.setErrorType(VideoErrorType.TECHNICAL_ERROR);
                            }
                        }
                    }
                }
            }
            // Reached when IsOK is true but no stream matched, or after an error was mapped;
            // either way streamUrl is null and isValid is false.
            return videoStreamData;
        }

        static VideoStreamData parseRUK(String data) {
            final VideoStreamData videoStreamData = new VideoStreamData();
            // The whole response body is compared to fixed status words first; only text that
            // matches none of them is treated as XML.
            switch(data) {
                case "eventnotstarted":
                    videoStreamData.setErrorType(VideoErrorType.EVENT_NOT_STARTED);
                    return videoStreamData;
                case "eventover":
                    videoStreamData.setErrorType(VideoErrorType.EVENT_OVER);
                    return videoStreamData;
                // An invalid event id is reported as NO_VIDEO_AVAILABLE rather than as a technical
                // failure.
                case "invalideventid":
                    videoStreamData.setErrorType(VideoErrorType.NO_VIDEO_AVAILABLE);
                    return videoStreamData;
                case "geoblocked":
                    videoStreamData.setErrorType(VideoErrorType.COUNTRY_BLOCKED);
                    return videoStreamData;
                case"fairusebreach":
                    videoStreamData.setErrorType(VideoErrorType.USAGE_LIMITS_BREACHED);
                    return videoStreamData;

                // These four provider words all collapse into TECHNICAL_ERROR.
                case "unknownerror":
                case "invalidkey":
                case "invalidpartnerid":
                case "noencoder":
                    videoStreamData.setErrorType(VideoErrorType.TECHNICAL_ERROR);
                    return videoStreamData;
                default:
                    try {
                        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // external entities of the response are not resolved
                        try {
                            // A parser implementation that does not support one of these features
                            // throws ParserConfigurationException, which is ignored so that
                            // parsing goes on with the remaining settings.
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (ParserConfigurationException ignored) {
                        }
                        factory.setExpandEntityReferences(false);
                        final DocumentBuilder builder = factory.newDocumentBuilder();
                        // getBytes uses the platform default charset to turn the text back into
                        // bytes for the parser.
                        final Document doc = builder.parse(new ByteArrayInputStream(data.getBytes()));
                        final Element root = doc.getDocumentElement();
                        // Only direct children of the root element are searched for
                        // availableMediaFormats.
                        final NodeList nl = root.getChildNodes();
                        if (nl != null && nl.getLength() > 0) {
                            for (int i = 0 ; i < nl.getLength(); i++) {
                                Node itemNode = nl.item(i);
                                if (itemNode.getNodeName().equalsIgnoreCase("availableMediaFormats")) {
                                    final NodeList formatNodes = itemNode.getChildNodes();
                                    for (int j = 0; j < formatNodes.getLength(); j++) {
                                        final Node formNode = formatNodes.item(j);
                                        if (formNode.getNodeName().equalsIgnoreCase("mediaFormat")) {
                                            // The first pass over a mediaFormat's children only
                                            // sets this flag, so a playerAlias may appear before
                                            // or after the stream elements it qualifies.
                                            boolean iphoneFormat = false;
                                            final NodeList formChildNodes = formNode.getChildNodes();
                                            for (int linkNodesIndex = 0; linkNodesIndex < formChildNodes.getLength(); linkNodesIndex++) {
                                                final Node linkFormatNode = formChildNodes.item(linkNodesIndex);
                                                // Compares the first child's text, ignoring case,
                                                // with the literal alias; formats with any other
                                                // alias are skipped entirely.
                                                if (linkFormatNode.getNodeName().equalsIgnoreCase("playerAlias") && linkFormatNode.getFirstChild().getNodeValue().equalsIgnoreCase("iPhonesec")) {
                                                    iphoneFormat = true;
                                                }
                                            }

                                            if (iphoneFormat) {
                                                for (int streamNodesIndex = 0; streamNodesIndex < formChildNodes.getLength(); streamNodesIndex++) {
                                                    final Node streamNode = formChildNodes.item(streamNodesIndex);
                                                    if (streamNode.getNodeName().equalsIgnoreCase("stream")) {
                                                        final NodeList streamChildNodes = streamNode.getChildNodes();
                                                        for (int streamChidnodesIndex = 0; streamChidnodesIndex < streamChildNodes.getLength(); streamChidnodesIndex++) {
                                                            final Node streamChildNode = streamChildNodes.item(streamChidnodesIndex);
                                                            if (streamChildNode.getNodeName().equalsIgnoreCase("streamLaunchCode")) {
                                                                final NodeList launchChildNodes = streamChildNode.getChildNodes();
                                                                for (int launchIndex = 0; launchIndex < launchChildNodes.getLength(); launchIndex++) {
                                                                    final Node launchNode = launchChildNodes.item(launchIndex);
                                                                    // Only CDATA children of streamLaunchCode are read;
                                                                    // a plain text child is ignored.
                                                                    if (launchNode.getNodeName().equalsIgnoreCase("#cdata-section")) {
                                                                        final String url = launchNode.getNodeValue();
                                                                        // A blank CDATA section is skipped so the search
                                                                        // continues, while a non-blank URL is stored
                                                                        // untrimmed.
                                                                        if (!Strings.isNullOrEmpty(url.trim())) {
                                                                            videoStreamData.setStreamUrl(url);
                                                                            return videoStreamData;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception raised while building, parsing or walking the document
                        // ends here and is reported as TECHNICAL_ERROR.
                        videoStreamData.setErrorType(VideoErrorType.TECHNICAL_ERROR);
                        return videoStreamData;

                    }

                    // Well-formed XML without a matching launch code returns neither a URL nor an
                    // error type.
                    return videoStreamData;
            }
        }
    }
}
