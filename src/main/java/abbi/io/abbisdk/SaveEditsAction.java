package abbi.io.abbisdk;

public class SaveEditsAction {
}
