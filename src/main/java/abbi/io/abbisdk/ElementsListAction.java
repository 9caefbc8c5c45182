package abbi.io.abbisdk;

public class ElementsListAction {
}
