package abbi.io.abbisdk;

public class TouchHandler {
}
