package abbi.io.abbisdk;

public class AppContext {
}
