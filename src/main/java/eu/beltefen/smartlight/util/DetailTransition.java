package eu.beltefen.smartlight.util;

import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * A transition that animates bounds and transform changes together.
 */
public class DetailTransition extends TransitionSet {

    public DetailTransition() {
        // Both changes animate at the same time rather than one after the other.
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds()).addTransition(new ChangeTransform());
    }
}
