package abbi.io.abbisdk;

public class ViewMapper {
}
