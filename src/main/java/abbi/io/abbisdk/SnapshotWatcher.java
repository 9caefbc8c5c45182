package abbi.io.abbisdk;

public class SnapshotWatcher {
}
