package abbi.io.abbisdk;

public class TouchSimulator {
}
