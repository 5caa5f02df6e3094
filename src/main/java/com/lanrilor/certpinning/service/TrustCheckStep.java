package com.lanrilor.certpinning.service;

import com.lanrilor.certpinning.PinningState;

/**
 * An abstract step for checking the pinning status.
 */
public abstract class TrustCheckStep {
    /**
     * The following step in the chain, or null at the end.
     */
    final TrustCheckStep next;

    TrustCheckStep(TrustCheckStep next) {
        this.next = next;
    }

    /**
     * Returns the result of this step's check against the given pinning state.
     */
    public abstract boolean check(PinningState state);
}
