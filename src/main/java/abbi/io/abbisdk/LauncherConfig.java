package abbi.io.abbisdk;

public class LauncherConfig {
}
