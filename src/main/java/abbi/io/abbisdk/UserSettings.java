package abbi.io.abbisdk;

public class UserSettings {
}
