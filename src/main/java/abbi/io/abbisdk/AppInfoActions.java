package abbi.io.abbisdk;

public interface AppInfoActions {
}
