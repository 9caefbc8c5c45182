package abbi.io.abbisdk;

public class BrowserBridge {
}
