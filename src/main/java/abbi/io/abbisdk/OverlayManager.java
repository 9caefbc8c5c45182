package abbi.io.abbisdk;

public class OverlayManager {
}
