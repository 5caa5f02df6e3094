/*
 * Mutable enabled flag and integer mode. getModeCode translates the stored mode into a code, and
 * setUnused ignores its argument.
 */
package com.lanrilor.sdk.profile;

public class ProfileState {

    private boolean enabled = false;

    private int mode = 4;

    public int getModeCode() {

        int returnCode;

        // Maps the stored mode to its mode code.
        switch(mode) {
            case 0:
                returnCode = 6;
                break;
            case 1:
                returnCode = 5;
                break;
            case 3:
                returnCode = 3;
                break;
            // Mode 4, the initial value, shares the default branch, so 2, 5 or -1 also return 4;
            // only 0 and 1 change value, to 6 and 5.
            case 4:
            default:
                returnCode = 4;
                break;
        }
        return returnCode;
    }

    public void setUnused(boolean c) {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
