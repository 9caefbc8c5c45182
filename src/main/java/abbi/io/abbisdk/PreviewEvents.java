package abbi.io.abbisdk;

public class PreviewEvents {
}
