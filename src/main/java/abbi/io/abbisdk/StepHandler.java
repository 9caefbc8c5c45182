package abbi.io.abbisdk;

public interface StepHandler {
}
