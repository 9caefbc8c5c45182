package abbi.io.abbisdk;

public class HashUtils {
}
