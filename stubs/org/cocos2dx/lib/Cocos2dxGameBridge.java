package org.cocos2dx.lib;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the native side of the slider game (the engine's C++ library, which
 * com.velnedex.slidergamelib.CocosConnector.messageToCocos reaches through JNI; there is no native
 * library here). It takes the host's JSON message and logs it; no game runs, so nothing answers
 * through CocosConnector.messageToHost.
 */
public final class Cocos2dxGameBridge {

    private Cocos2dxGameBridge() {
    }

    public static void messageToCocos(String json) {
        LoggerFactory.getLogger("Cocos2dxGameBridge").debug("no game running, message not shown: " + json);
    }
}
