/*
 * Reads a platform login reply as one JSON object whose fields are flat: sessionId, bettingToken,
 * platformToken and workflow are plain strings, and userInfo and userSettings are parsed in place
 * without a gateway wrapper. The result is a GatewayLoginResponse built from the token, settings,
 * KYC data and user info, with the platform token, betting token and workflow set on it
 * afterwards. The static parse takes its context as an argument, so it can run on a parser outside
 * this class; parseData calls it with this parser's own context.
 */
package velnedex.corp.sportsbook.core.data.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.GatewayLoginResponse;
import velnedex.corp.sportsbook.core.bean.GatewayUserInfo;
import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.data.user.UserSettingsResponse;

import java.io.IOException;

public class GatewayPlatformLoginParser extends GatewayCommonParserOld<GatewayLoginResponse> {

    public GatewayPlatformLoginParser(IClientContext context) {
        super(context, null);
    }

    @Override
    protected GatewayLoginResponse parseData(JsonParser jp) throws IOException {
        return parse(mContext, jp);
    }

    public static GatewayLoginResponse parse(IClientContext context,JsonParser jp) throws IOException {

        KycDataResponse kycDataResponse = null;
        GatewayUserInfo gatewayUserInfo = null;
        UserSettingsResponse userSettingsResponse = null;
        String sessionToken = null;
        String platformToken = null;
        String bettingToken = null;
        String workflow = null;

        // Each pass reads a field name, moves onto its value and handles it, then moves to the
        // next name; it stops at the closing brace or at end of input.
        JsonToken token = jp.nextToken();
        while (token != JsonToken.END_OBJECT && token != null) {
            String fieldname = jp.getCurrentName();
            token = jp.nextToken();

            switch (fieldname) {
                case "sessionId":
                    sessionToken = jp.getValueAsString();
                    break;
                case "bettingToken":
                    bettingToken = jp.getValueAsString();
                    break;
                case "platformToken":
                    platformToken = jp.getValueAsString();
                    break;
                case "userInfo":
                    gatewayUserInfo = GatewayUserInfo.parse(jp);
                    break;
                case "userSettings":
                    userSettingsResponse = UserSettingsResponse.parse(context, jp);
                    break;
                case "workflow":
                    workflow = jp.getValueAsString();
                default:
                    jp.skipChildren();
                    break;
            }
            token = jp.nextToken();
        }

        // KYC data comes from the parsed user info when the reply has a userInfo object, so it
        // depends on userInfo being present and parsed.
        GatewayLoginResponse response = new GatewayLoginResponse(sessionToken,
                userSettingsResponse,
                gatewayUserInfo != null ? gatewayUserInfo.getKycDataResponse() : kycDataResponse,
                gatewayUserInfo
        );

        // These three values are not constructor arguments and are set afterwards; a field missing
        // from the reply leaves its value null.
        response.setPlatformToken(platformToken);
        response.setBettingToken(bettingToken);
        response.setWorkflow(workflow);

        return response;
    }
}
