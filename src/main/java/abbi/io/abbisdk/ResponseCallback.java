package abbi.io.abbisdk;

public interface ResponseCallback {
}
