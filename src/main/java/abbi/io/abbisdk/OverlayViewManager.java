package abbi.io.abbisdk;

public class OverlayViewManager {
}
