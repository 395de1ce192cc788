// Stand-in for the support library's ContextCompat: hands on to the framework Context.
package android.support.v4.content;

import android.content.Context;

/** Context helpers. */
public class ContextCompat {

    protected ContextCompat() {
    }

    /** The colour of resource {@code id}, from {@link Context#getColor}. */
    public static int getColor(Context context, int id) {
        // Unlike the support library, this uses Context.getColor below API 23 as well.
        return context.getColor(id);
    }
}
