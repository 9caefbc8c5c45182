package abbi.io.abbisdk;

public class ActivityTracker2 {
}
