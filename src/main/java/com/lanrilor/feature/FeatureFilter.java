package com.lanrilor.feature;

public interface FeatureFilter {

    /**
     * Called per feature to adjust the state being built.
     */
    void onResult(FeatureState.Builder builder, Feature feature);
}
