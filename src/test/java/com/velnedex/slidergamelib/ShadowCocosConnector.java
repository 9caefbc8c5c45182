package com.velnedex.slidergamelib;

import org.cocos2dx.lib.Cocos2dxGameBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's link for CocosConnector's native messageToCocos (on a device, JNI into the engine's
 * library): hands each message to the engine's stand-in, org.cocos2dx.lib.Cocos2dxGameBridge.
 * Registered for every test and the start in robolectric.properties.
 */
@Implements(CocosConnector.class)
public class ShadowCocosConnector {

    @Implementation
    protected static void messageToCocos(String json) {
        Cocos2dxGameBridge.messageToCocos(json);
    }
}
