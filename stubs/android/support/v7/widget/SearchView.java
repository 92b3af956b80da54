// Stand-in for SearchView of the appcompat-v7 support library (not served by any registry).
package android.support.v7.widget;

/**
 * Only the nested listener is used by the app (an activity implements it); the view itself is
 * not.
 */
public class SearchView {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
