package abbi.io.abbisdk;

public class SdkStorage {
}
