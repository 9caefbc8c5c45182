/*
 * A view-more row tied to one bet; its id adds the VIEW_MORE name to the bet id, for example
 * "B1VIEW_MORE".
 */
package velnedex.corp.sportsbook.core.data;

public class MyBetsViewMoreListItem extends ViewMoreListItem {
    public final String myBetId;

    public MyBetsViewMoreListItem(String myBetId, boolean showBottomDivider) {
        super(myBetId + Type.VIEW_MORE, showBottomDivider);

        this.myBetId = myBetId;
    }
}
