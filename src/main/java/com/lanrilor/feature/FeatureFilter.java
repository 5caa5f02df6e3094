/*
 * Contract for adjusting a FeatureState.Builder from a given Feature.
 */
package com.lanrilor.feature;

public interface FeatureFilter {

    void apply(FeatureState.Builder builder, Feature feature);
}
