package abbi.io.abbisdk;

public class TextSanitizer {
}
