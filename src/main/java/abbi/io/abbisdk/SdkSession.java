package abbi.io.abbisdk;

public class SdkSession {
}
