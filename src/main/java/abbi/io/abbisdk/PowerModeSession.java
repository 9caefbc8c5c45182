package abbi.io.abbisdk;

public class PowerModeSession {
}
