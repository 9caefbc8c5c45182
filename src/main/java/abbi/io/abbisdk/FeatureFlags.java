package abbi.io.abbisdk;

public class FeatureFlags {
}
