package abbi.io.abbisdk;

public class ElementMapper {
}
