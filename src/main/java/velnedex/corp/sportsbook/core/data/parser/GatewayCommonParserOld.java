package velnedex.corp.sportsbook.core.data.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.GatewayData;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Parser base which has a logic to process top level gateway response format.
 * Parsing of GW responses which requires special treatment of header
 * or result objects can use this class as a base.
 *
 * @param <T> the type of the entity the parser has to parse.
 */
public abstract class GatewayCommonParserOld<T> extends JacksonParser<T> {

    static final String RESULT_CODE = "resultCode";

    static final String RESULT_MESSAGE = "resultMessage";

    static final String VERSION = "version";

    static final String DATA = "data";

    protected final IClientContext mContext;

    /**
     * Set on every parseJson call, including failed ones, so getRawResult can expose error
     * responses. It is null before the first parse.
     */
    protected GatewayData<T> mResult;

    protected GatewayCommonParserOld(IClientContext context, @Nullable JacksonParser.ParseListener parseListener) {
        super(parseListener);
        this.mContext = context;
    }

    @Nullable
    @Override
    protected final T parseJson(JsonParser jp) throws IOException, ResponseError {
        jp.nextToken();
        mResult = parseGatewayObject(jp, this::parseData);
        if (mResult.resultCode == 0) {
            onParsingFinished(mResult);
            return mResult.data;
        }
        else {
            throw new ResponseError(mResult.resultCode, mResult.resultMessage);
        }
    }

    /**
     * Get raw result which may be useful when a parser has a custom structure which would cause
     * an error during a standard parsing process at least for data field.
     *
     * @return instance of {{@link GatewayData}} containing parsing result.
     */
    public GatewayData<T> getRawResult() {
        return mResult;
    }

    /**
     * Top-level fields may come in any order. Names are matched case-sensitively, and unknown
     * fields are skipped whole. A non-numeric resultCode reads as 0, which parseJson treats as
     * success.
     */
    public static <P> GatewayData<P> parseGatewayObject(JsonParser jp, @Nullable Parsable<P> parsable) throws IOException {
        GatewayData.Builder<P> builder = new GatewayData.Builder<>();
        JsonToken token = jp.nextToken();
        while (token != JsonToken.END_OBJECT && token != null) {
            final String name = jp.getCurrentName();
            jp.nextToken();
            switch (name) {
                case "data":
                    // With no parsable, the data value is skipped along with its nested content.
                    if (parsable == null) {
                        jp.skipChildren();
                    }
                    else {
                        builder.setData(parsable.parseData(jp));
                    }
                    break;
                case "resultCode":
                    builder.setResultCode(jp.getValueAsInt());
                    break;
                case "resultMessage":
                    builder.setResultMessage(jp.getValueAsString());
                    break;
                case "version":
                    try {
                        builder.setVersion(Long.parseLong(jp.getValueAsString()));
                    } catch (Exception e) {
                        /* A malformed version is ignored. */
                    }
                    break;
                default:
                    jp.skipChildren();
            }
            token = jp.nextToken();
        }
        return builder.build();
    }

    /**
     * Callback which is triggered when parsing is finished successfully.
     *
     * @param result result of the parsing provided within {@link GatewayData} object.
     */
    protected void onParsingFinished(GatewayData<T> result) {
    }

    /**
     * Callback for derived parser to parse DATA object.
     *
     * @param jp {@link JsonParser} to process JSON object token by token.
     * @return resulting object which is got as a result of parsing.
     */
    protected abstract T parseData(JsonParser jp) throws IOException;

    public interface Parsable<P> {
        P parseData(JsonParser jp) throws IOException;
    }
}
