package abbi.io.abbisdk;

public class MappedActivity {
}
