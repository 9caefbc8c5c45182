package abbi.io.abbisdk;

public class WidgetConfigParser {
}
