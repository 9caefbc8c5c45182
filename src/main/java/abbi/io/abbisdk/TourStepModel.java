package abbi.io.abbisdk;

public class TourStepModel {
}
