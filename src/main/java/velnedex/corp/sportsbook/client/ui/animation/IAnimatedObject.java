/*
 * Exposes an object's AnimationHolder, or null when it has none.
 */
package velnedex.corp.sportsbook.client.ui.animation;

import androidx.annotation.Nullable;

import velnedex.corp.sportsbook.client.ui.animation.utils.AnimationHolder;

public interface IAnimatedObject {

    @Nullable
    AnimationHolder animations();
}
