/*
 * Builds a round dot of the given pixel size in the app's error text colour, with intrinsic size
 * and bounds already set so it can be drawn without further sizing.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

public class BulletDrawable extends ShapeDrawable {

    public BulletDrawable(Context context, int size) {
        super();

        OvalShape s = new OvalShape();
        s.resize(size, size);
        setIntrinsicHeight(size);
        setIntrinsicWidth(size);
        getPaint().setColor(ContextCompat.getColor(context, R.color.app_error_text));
        setBounds(0, 0, size, size);
        setShape(s);
    }
}
