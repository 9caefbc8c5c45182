package abbi.io.abbisdk;

public class ConfigStore {
}
