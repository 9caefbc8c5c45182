package zendesk.core;

/**
 * Stand-in for the Zendesk core SDK's Identity (zendesk.core, not served here): who the user is to
 * the support SDK.
 */
public interface Identity {
}
