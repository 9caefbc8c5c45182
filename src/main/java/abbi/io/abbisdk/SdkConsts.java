package abbi.io.abbisdk;

/**
 * Shared SDK constants.
 */
public class SdkConsts {

    /**
     * Whether a walkthrough step that was left could have been skipped.
     */
    public enum SkipState {
        DEFAULT,
        SKIPPABLE
    }
}
