package abbi.io.abbisdk;

public class PeriodConfig {
}
