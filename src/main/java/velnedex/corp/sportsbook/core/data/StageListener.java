/*
 * Combines the HTTP request lifecycle callbacks and the parser's parse callbacks into one listener
 * type, so a single object can follow a request from start, through parsing, to finish. Default
 * gives empty bodies for the request and parse start and finish callbacks, so it can be passed
 * where nothing needs tracking or subclassed to override only some of them.
 */
package velnedex.corp.sportsbook.core.data;

import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;
import velnedex.corp.sportsbook.core.network.http.HttpClient;

public interface StageListener extends HttpClient.RequestLifecycleListener, JacksonParser.ParseListener {

    class Default implements StageListener {

        @Override
        public void onRequestStarted() {

        }

        @Override
        public void onParseStarted() {

        }

        @Override
        public void onParseFinished() {

        }

        @Override
        public void onRequestFinished() {

        }
    }

}
