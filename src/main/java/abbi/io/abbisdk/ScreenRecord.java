package abbi.io.abbisdk;

public class ScreenRecord {
}
