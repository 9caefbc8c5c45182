package abbi.io.abbisdk;

public class MultipartUploader {
}
