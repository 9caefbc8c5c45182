package abbi.io.abbisdk;

public class KeyboardUtils {
}
