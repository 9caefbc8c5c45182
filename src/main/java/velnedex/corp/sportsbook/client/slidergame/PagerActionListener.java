/*
 * Package-private callback with one method for a missing screen name.
 */
package velnedex.corp.sportsbook.client.slidergame;

interface PagerActionListener
{
	void onMissingScreenName();
}
