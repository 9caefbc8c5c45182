/*
 * Resolves four optional UI library classes by name at run time, so that subclasses can test views
 * against them with isInstance or isAssignableFrom without a compile-time dependency. Each getter
 * loads its class on its first call, caches it in a field and returns the cached value after that.
 * When the class isn't on the classpath, the error is logged and TextView is cached instead, so
 * callers always get a non-null Class.
 */
package abbi.io.abbisdk;

import android.widget.TextView;

public abstract class ViewClassResolver {
    /**
     * These fields are lazily filled caches and are null only until the matching getter is first
     * called.
     */
    private Class recyclerViewClass;
    private Class bottomNavigationClass;
    private Class appBarLayoutClass;
    private Class coordinatorLayoutClass;

    protected Class getRecyclerViewClass() {
        if (recyclerViewClass == null) {
            try {
                // Class.forName throws ClassNotFoundException when the app doesn't bundle this
                // library, which sends control to the catch below.
                recyclerViewClass = Class.forName("androidx.recyclerview.widget.RecyclerView");
            } catch (Exception e) {
                Logger2.error("Couldn't find RecyclerView class. error: %s", e.getMessage());
                recyclerViewClass = TextView.class;
            }
        }
        return recyclerViewClass;
    }

    protected Class getBottomNavigationClass() {
        if (bottomNavigationClass == null) {
            try {
                bottomNavigationClass = Class.forName("com.google.android.material.bottomnavigation.BottomNavigationView");
            } catch (Exception e) {
                Logger2.error("Couldn't find RecyclerView class. error: %s", e.getMessage());
                bottomNavigationClass = TextView.class;
            }
        }
        return bottomNavigationClass;
    }

    protected Class getAppBarLayoutClass() {
        if (appBarLayoutClass == null) {
            try {
                appBarLayoutClass = Class.forName("com.google.android.material.appbar.AppBarLayout");
            } catch (Exception e) {
                Logger2.error("Couldn't find AppBarLayout class. error: %s", e.getMessage());
                appBarLayoutClass = TextView.class;
            }
        }
        return appBarLayoutClass;
    }

    protected Class getCoordinatorLayoutClass() {
        if (coordinatorLayoutClass == null) {
            try {
                coordinatorLayoutClass = Class.forName("androidx.coordinatorlayout.widget.CoordinatorLayout");
            } catch (Exception e) {
                Logger2.error("Couldn't find AppBarLayout class. error: %s", e.getMessage());
                coordinatorLayoutClass = TextView.class;
            }
        }
        return coordinatorLayoutClass;
    }
}
