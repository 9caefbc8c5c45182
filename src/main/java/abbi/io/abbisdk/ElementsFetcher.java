package abbi.io.abbisdk;

public class ElementsFetcher {
}
