package velnedex.corp.sportsbook.white.label;

import velnedex.corp.sportsbook.client.ui.activity.SportsBookActivity;

/**
 * The launcher activity: the sportsbook's main screen.
 */
public class MainActivity extends SportsBookActivity {
}
