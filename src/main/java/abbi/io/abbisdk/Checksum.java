package abbi.io.abbisdk;

public class Checksum {
}
