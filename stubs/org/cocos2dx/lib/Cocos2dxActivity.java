package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib, not served here): a plain
 * AppCompatActivity with the engine's frame, mFrameLayout, which the game would draw into. It is
 * created hidden in onCreate; loadCocos() "loads" the engine once and reports it through
 * onCocosLoaded(). No game runs, so nothing is ever drawn in the frame.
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
            onCocosLoaded();
        }
    }

    protected void onCocosLoaded() {
    }
}
