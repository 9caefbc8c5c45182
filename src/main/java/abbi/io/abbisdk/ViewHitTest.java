package abbi.io.abbisdk;

public class ViewHitTest {
}
