/*
 * Page contract that shows placement failure messages.
 */
package velnedex.corp.sportsbook.core.betting.view;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import java.util.Set;

import javax.annotation.Nonnull;

public interface IFailBettingView extends ISportsbookNavigationPage {
    /**
     * Both the error set and the section title must be non-null.
     */
    void showErrors(@Nonnull Set<String> errors, @Nonnull String sectionHeaderTitle);
}
