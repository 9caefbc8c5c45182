/*
 * Collects, through a builder, the container view id of each page layer and a slider game handler,
 * then freezes them into an options object. The builder keeps its own EnumMap, and build copies
 * it, so later setLayerRes calls on the same builder leave options already built unchanged.
 */
package velnedex.corp.sportsbook.client.ui;

import androidx.annotation.IdRes;

import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * What the activity hands to its navigation: the container view of each page layer and the
 * handler that opens slider games.
 */
public class NavigationOptions {

    @Nonnull
    private final Map<PageType.Layer, Integer> mLayersRes;
    final Navigation.SliderGameHandler mSliderGameHandler;

    private NavigationOptions(@Nonnull Map<PageType.Layer, Integer> layersRes, Navigation.SliderGameHandler sliderGameHandler) {
        // The read-only wrapper makes the map from getLayersRes reject changes.
        mLayersRes = Collections.unmodifiableMap(layersRes);
        mSliderGameHandler = sliderGameHandler;
    }

    /**
     * @return container view id of each configured layer
     */
    @Nonnull
    public Map<PageType.Layer, Integer> getLayersRes() {
        return mLayersRes;
    }

    public static class Builder {
        private final Map<PageType.Layer, Integer> mLayersRes = new EnumMap<>(PageType.Layer.class);
        private Navigation.SliderGameHandler mSliderGameHandler;

        public Builder setLayerRes(@Nonnull PageType.Layer layer, @IdRes int containerId) {
            // A second call for the same layer replaces the earlier container id.
            mLayersRes.put(layer, containerId);
            return this;
        }

        public Builder setSliderGameHandler(Navigation.SliderGameHandler sliderGameHandler) {
            mSliderGameHandler = sliderGameHandler;
            return this;
        }

        public NavigationOptions build() {
            // Layers never set are absent from the map, and the handler stays null if it was never
            // set.
            return new NavigationOptions(new EnumMap<>(mLayersRes), mSliderGameHandler);
        }
    }
}
