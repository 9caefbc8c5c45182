/*
 * Declares callbacks for a URL's connection being established or lost.
 */
package velnedex.corp.sportsbook.core.network.ws;

interface OnConnectedListener
{
    void onConnected(String url);
    void onDisconnected(String url);
}
