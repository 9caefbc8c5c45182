package abbi.io.abbisdk;

public class TipItem {
}
