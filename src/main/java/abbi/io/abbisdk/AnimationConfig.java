package abbi.io.abbisdk;

public class AnimationConfig {
}
