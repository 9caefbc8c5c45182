package abbi.io.abbisdk;

public class ChoiceStyle {
}
