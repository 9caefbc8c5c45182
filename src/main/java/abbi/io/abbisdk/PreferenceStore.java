package abbi.io.abbisdk;

public class PreferenceStore {
}
