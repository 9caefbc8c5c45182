package abbi.io.abbisdk.jsbridge;

public class WMJsBridgeInterface {
}
