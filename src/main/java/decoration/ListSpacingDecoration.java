/*
 * Gives a list even spacing, taking the arguments in reverse order with edges on by default and a
 * setter to turn edges off.
 */
package decoration;

/**
 * GridSpacingDecoration taking the spacing first; the outer edges are spaced unless
 * setIncludeEdge(false).
 */
public class ListSpacingDecoration extends GridSpacingDecoration {

    public ListSpacingDecoration(int spacing, int spanCount) {
        super(spanCount, spacing, true);
    }

    public void setIncludeEdge(boolean includeEdge) {
        // Read on each offset call, so the change applies from the next layout pass.
        this.includeEdge = includeEdge;
    }
}
