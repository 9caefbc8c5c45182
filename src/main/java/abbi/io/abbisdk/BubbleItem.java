package abbi.io.abbisdk;

public class BubbleItem {
}
