/*
 * A callback that sets element 0 of its shared boolean array when fired, which releases
 * EnqueueCommand's wait; the EnqueueCommand argument is not kept.
 */
package ixnevex;

import unnamed.ActionEvent;
import unnamed.Callback;

final class FlagListener implements Callback {
    private final boolean[] flags;

    FlagListener(EnqueueCommand enqueueCommand, boolean[] flagArray) {
        this.flags = flagArray;
    }

    public final void actionPerformed(ActionEvent evt) {
        this.flags[0] = true;
    }
}
