package abbi.io.abbisdk;

public class PrimaryItem {
}
