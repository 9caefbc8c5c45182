package abbi.io.abbisdk;

public class SdkState {
}
