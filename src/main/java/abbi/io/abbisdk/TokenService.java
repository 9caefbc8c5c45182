package abbi.io.abbisdk;

public class TokenService {
}
