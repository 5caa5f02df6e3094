/*
 * FeatureFilter that also receives actions with a Done completion callback.
 */
package com.lanrilor.feature.stability;

import com.lanrilor.feature.FeatureFilter;

public interface ActionListener extends FeatureFilter {

    interface Done {
        void run();
    }

    void onAction(Done done);
}
