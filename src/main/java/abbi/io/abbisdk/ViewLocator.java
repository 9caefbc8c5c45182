package abbi.io.abbisdk;

public class ViewLocator {
}
