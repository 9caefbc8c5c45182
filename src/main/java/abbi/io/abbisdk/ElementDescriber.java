package abbi.io.abbisdk;

public class ElementDescriber {
}
