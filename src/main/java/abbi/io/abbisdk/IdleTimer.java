package abbi.io.abbisdk;

public class IdleTimer {
}
