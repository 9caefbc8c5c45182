package abbi.io.abbisdk;

public class StepHandlers {
}
