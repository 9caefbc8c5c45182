package abbi.io.abbisdk;

public class ElementLoader {
}
