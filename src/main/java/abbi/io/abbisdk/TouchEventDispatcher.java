package abbi.io.abbisdk;

public class TouchEventDispatcher {
}
