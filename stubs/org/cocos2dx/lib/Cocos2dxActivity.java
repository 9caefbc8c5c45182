package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib, not served here): a plain
 * AppCompatActivity with the engine's frame, mFrameLayout, which the game would draw into. It is
 * created hidden in onCreate; loadCocos() "loads" the engine once, starts the game in the frame
 * (Cocos2dxGameBridge, the game's stand-in, draws its screen there) and reports it through
 * onCocosLoaded().
 */
public class Cocos2dxActivity extends AppCompatActivity {

    protected FrameLayout mFrameLayout;
    private boolean mCocosLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setVisibility(View.INVISIBLE);
    }

    public Context getContext() {
        return this;
    }

    protected void loadCocos() {
        if (!mCocosLoaded) {
            mCocosLoaded = true;
            Cocos2dxGameBridge.start(mFrameLayout);
            onCocosLoaded();
        }
    }

    protected void onCocosLoaded() {
    }
}
