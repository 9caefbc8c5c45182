package abbi.io.abbisdk;

import android.widget.RatingBar;

/**
 * Rating control. -1 means no selection; changes go to a RatingBar listener.
 */
public interface RatingInput {
    void setValue(int value);
    int getValue();
    void setListener(RatingBar.OnRatingBarChangeListener listener);
}
