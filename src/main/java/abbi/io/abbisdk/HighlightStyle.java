package abbi.io.abbisdk;

public class HighlightStyle {
}
