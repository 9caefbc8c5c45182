/*
 * Portal page whose interaction object steps the web content back a page, sends a token with an
 * event name, or posts a JSON message.
 */
package velnedex.corp.sportsbook.core.web;

import com.fasterxml.jackson.databind.JsonNode;

public interface IWebPortalView extends IPortalView {

    IWebViewInteraction getWebViewInteraction();

    interface IWebViewInteraction {
        void goPreviousPage();

        void sendToken(String token, String eventName);

        void sendMessage(JsonNode json);
    }
}
