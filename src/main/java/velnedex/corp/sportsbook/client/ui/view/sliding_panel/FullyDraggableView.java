package velnedex.corp.sportsbook.client.ui.view.sliding_panel;

/**
 *  This interface will tell {@link DraggableLayout} that an component will take care of scrolling itself.
 */
public interface FullyDraggableView {}
