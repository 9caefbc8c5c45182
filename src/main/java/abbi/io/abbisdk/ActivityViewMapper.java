package abbi.io.abbisdk;

public class ActivityViewMapper {
}
