/*
 * Reads a login reply from the gateway as one JSON object and builds a GatewayLoginResponse from
 * the session token, KYC data, user info and user settings. Session and user settings each come
 * inside a gateway wrapper that parseGatewayObject unwraps, while userInfo is read directly.
 * parseSession writes into a small Session holder that parseData creates and later reads. Unknown
 * fields are skipped.
 */
package velnedex.corp.sportsbook.core.data.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.GatewayLoginResponse;
import velnedex.corp.sportsbook.core.bean.GatewayUserInfo;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.user.UserSettingsResponse;

import java.io.IOException;

public class GatewayLoginParser extends GatewayCommonParserOld<GatewayLoginResponse> {

    public GatewayLoginParser(IClientContext context) {
        super(context, null);
    }

    @Override
    protected GatewayLoginResponse parseData(JsonParser jp) throws IOException {

        // A mutable holder is used because the anonymous readers in parseSession cannot assign
        // this method's locals; any field the reply lacks stays null in the response.
        Session session = new Session();
        GatewayUserInfo gatewayUserInfo = null;
        UserSettingsResponse userSettingsResponse = null;

        // Each pass reads a field name, steps onto its value, handles it, then steps to the next
        // name; the loop ends at the object's closing brace or when input runs out.
        JsonToken token = jp.nextToken();
        while (token != JsonToken.END_OBJECT && token != null) {
            String fieldname = jp.getCurrentName();
            token = jp.nextToken();

            switch (fieldname) {
                case "session":
                    parseSession(jp, session);
                    break;
                case "userInfo":
                    gatewayUserInfo  = GatewayUserInfo.parse(jp);
                    break;
                case "userSettings":
                    // Only the data part of the wrapped settings reply is kept; anything else the
                    // wrapper carries is dropped here.
                    userSettingsResponse = parseGatewayObject(jp,
                            p -> UserSettingsResponse.parse(mContext, p)).data;
                    break;
                default:
                    // skipChildren passes over a nested object or array as a whole, so the next
                    // nextToken lands on the following field name.
                    jp.skipChildren();
                    break;
            }
            token = jp.nextToken();
        }

        return new GatewayLoginResponse(
                session.sessionToken,
                userSettingsResponse,
                session.kycDataResponse,
                gatewayUserInfo
        );
    }

    /**
     * Unwraps the session gateway object and copies sessionToken and kycStatus into the shared
     * holder, so parseData must call this before it reads session.
     */
    private void parseSession(JsonParser jp, Session session) throws IOException {
        parseGatewayObject(jp, (p) -> {
            JacksonParser.parseObject(p,
                    new JacksonParser.ValueReader("sessionToken") {
                        @Override
                        public void parseValue(JsonParser p) throws IOException {
                            session.sessionToken = p.getValueAsString();
                        }
                    },
                    new JacksonParser.ValueReader("kycStatus") {
                        @Override
                        public void parseValue(JsonParser valueParser) throws IOException {
                            // reads from the session object's parser
                            session.kycDataResponse = KycDataResponse.parse(p);
                        }
                    });
            // The lambda's result is not used; the values reach the caller only through the
            // session holder.
            return null;
        });
    }

    static class Session {
        String sessionToken;
        KycDataResponse kycDataResponse;
    }
}
