package abbi.io.abbisdk;

public class SdkComponents {
}
