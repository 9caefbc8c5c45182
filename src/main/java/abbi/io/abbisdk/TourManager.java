package abbi.io.abbisdk;

public class TourManager {
}
