/*
 * Defines the callbacks through which the socket manager reports a URL's socket opening, each
 * parsed JSON frame, closing, closure and failure.
 */
package velnedex.corp.sportsbook.core.network.ws;

import com.google.gson.JsonElement;

public interface WebSocketListener
{
    void onOpen(String url);
    void onMessage(JsonElement response);
    void onClosing(int code, String reason);
    void onClosed(int code, String reason);
    void onFailure(Throwable throwable);

    /**
     * Every callback does nothing, so a subscriber overrides only the ones it needs.
     */
    class WebSocketListenerImpl implements WebSocketListener
    {

        @Override
        public void onOpen(String url)
        {

        }

        @Override
        public void onMessage(JsonElement response)
        {

        }

        @Override
        public void onClosing(int code, String reason)
        {

        }

        @Override
        public void onClosed(int code, String reason)
        {

        }

        @Override
        public void onFailure(Throwable throwable)
        {

        }
    }
}
