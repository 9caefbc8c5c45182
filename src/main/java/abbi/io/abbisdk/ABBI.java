package abbi.io.abbisdk;

public class ABBI {
}
