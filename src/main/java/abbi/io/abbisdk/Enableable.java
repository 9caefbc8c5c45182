package abbi.io.abbisdk;

/**
 * Interface definition for a callback to be used with views that accept outside
 * changes to their <var>enabled</var> state.
 */
public interface Enableable
{
    /**
     * Pass a boolean value which should be eval'ed to enable or disable the target view(s).
     * @param flag enabled or disabled
     */
    void setIsEnabled(boolean flag);
}
