package abbi.io.abbisdk;

public class WidgetConfig {
}
