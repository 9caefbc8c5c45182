/*
 * Lets an object report whether the slider game should be shown.
 */
package com.velnedex.slidergamelib;

public interface SliderGameDisplayable {

    boolean isShowSliderGame();

}
