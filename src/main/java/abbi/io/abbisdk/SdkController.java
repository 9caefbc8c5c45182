package abbi.io.abbisdk;

public class SdkController {
}
