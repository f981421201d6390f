package unnamed;

import java.util.Vector;

/** Helpers for lists: sorting a Vector in place and finding the list a form shows. */
public final class ListOps {
    private ListOps() {
    }

    /** Sorts v in place by order (a stable merge sort, so equal items keep their order). */
    public static void sort(Vector v, Sorter order) {
        int n = v.size();
        // With fewer than two items or no order, v is left as it is.
        if (n < 2 || order == null) return;
        Object[] a = new Object[n];
        v.copyInto(a);
        Object[] tmp = new Object[n];
        for (int width = 1; width < n; width <<= 1) {
            // A run with no right half is already sorted and stays in place. With n = 5 and width
            // 2, [0,2) and [2,4) merge and [4,5) waits for width 4.
            for (int lo = 0; lo < n - width; lo += width << 1) {
                int mid = lo + width, hi = Math.min(lo + (width << 1), n);
                int i = lo, j = mid, k = lo;
                // The right item is taken only when strictly smaller, so a tie takes the left one,
                // and that keeps equal items in order.
                while (i < mid && j < hi)
                    tmp[k++] = order.compare(a[j], a[i]) < 0 ? a[j++] : a[i++];
                while (i < mid) tmp[k++] = a[i++];
                while (j < hi) tmp[k++] = a[j++];
                System.arraycopy(tmp, lo, a, lo, hi - lo);
            }
        }
        // Written back element by element, so v keeps its size.
        for (int i = 0; i < n; i++) v.setElementAt(a[i], i);
    }

    /** The first list (depth first) inside c, or null when it holds none. */
    public static MediaPanel findList(Container c) {
        if (c == null) return null;
        int count = c.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component child = c.getComponent(i);
            // Each child is checked before its own children, so a list in an earlier child wins
            // over one in a later child.
            if (child instanceof MediaPanel) return (MediaPanel) child;
            if (child instanceof Container) {
                MediaPanel found = findList((Container) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list shown in form's content pane, or null. */
    public static MediaPanel getList(Form form) {
        return form == null ? null : findList(form.getContentPanel());
    }
}
