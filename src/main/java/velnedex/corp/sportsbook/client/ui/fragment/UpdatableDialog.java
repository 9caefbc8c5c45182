/*
 * Contract for a dialog that can refresh its shown content from a new argument bundle.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;

import javax.annotation.Nonnull;

public interface UpdatableDialog {
    void updateDialog(@Nonnull Bundle arguments);

}
