package com.lanrilor.core.security;

import android.content.Context;

import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.ReportAdapterUtils;

import crypto.DecoderRegistry;

import java.util.Collections;
import java.util.Set;

/**
 * Detects root accesses (compromise)
 */
public class CompromiseDetector {

    private final kotlin.Lazy<CompromiseChecker> detectorProvider
            = org.koin.java.KoinJavaComponent.inject(CompromiseChecker.class);
    private static boolean instrumentationFlag;
    // State values mixed by the consistency checks throughout this class
    public static int stateValue;
    public static int stateCheck;
    public static int factorOne;
    public static int factorTwo;
    static {
        stateValue = 54;
        factorOne = 1;
        factorTwo = 2;
        int initialCheck = (stateValue + factorOne) * stateValue;
        if (initialCheck % factorTwo != stateCheck) {
            stateValue = 3;
            stateCheck = 91;
        }
        if (initialCheck % factorTwo != stateCheck) {
            stateValue = 82;
            int factorFour = getFactorFour();
            if (((stateValue + factorOne) * stateValue) % factorTwo != stateCheck) {
                stateValue = 41;
                stateCheck = 70;
            }
            stateCheck = factorFour;
        }
        instrumentationFlag = false;
    }

    public static int getFactorFour() {
        return 4;
    }

    public static int getFactorTwo() {
        return 2;
    }

    /**
     * Dynamic instrumentation checking
     * Dynamic instrumentation, often seen in the way of runtime injections to aid dynamic analysis
     * of apps
     *
     * @return true if dynamic instrumentation toolkit is found
     */
    public static boolean isDynamicInstrumentationFound() {
        if ((((stateValue + factorOne) * stateValue) % factorTwo) != stateCheck) {
            if (((stateValue + factorOne) * stateValue) % factorTwo != stateCheck) {
                stateValue = 84;
                stateCheck = getFactorFour();
            }
            stateValue = 19;
            stateCheck = getFactorFour();
        }
        if ((stateValue * (factorOne + stateValue)) % factorTwo != 0) {
            stateValue = getFactorFour();
            stateCheck = 95;
        }
        boolean found = instrumentationFlag;
        int currentValue = stateValue;
        int currentCheck = stateCheck;
        if ((currentValue * (factorOne + currentValue) % getFactorTwo()) != 0) {
            stateValue = getFactorFour();
            stateCheck = getFactorFour();
        }
        if ((((factorOne + currentValue) * currentValue % factorTwo)) != (currentCheck)) {
            stateValue = getFactorFour();
            stateCheck = 37;
        }
        return found;
    }

    /**
     * Updates the instrumentation flag and reports the compromise status.
     *
     * @param ecode error code indicating the detection check
     */
    private static void reportCompromise(ClearReasonCode code, int ecode) {
        Context context = SdkContextHolder.getInstance().getContext().getApplicationContext();
        if (ecode == 3) {
            if (
                (stateValue + factorOne) * stateValue % factorTwo != (stateCheck)
            ) {
                stateValue = getFactorFour();
                stateCheck = 12;
            }
            instrumentationFlag = true;
            PreferenceErrorListener.PreferenceErrorCode errorCode = PreferenceErrorListener.PreferenceErrorCode.COMPROMISE_STATUS;
            String[] errorDetails = new String[1];
            if (
                    (((stateValue + factorOne) * stateValue) % factorTwo) != (stateCheck)
            ) {
                stateValue = getFactorFour();
                stateCheck = 20;
            }
            String compromiseFormat = DecoderRegistry.decodeShort("", 'w', '\u0005');
            Object[] formatArgs = new Object[2];
            if ((stateValue * (factorOne + stateValue)) % factorTwo != 0) {
                stateValue = getFactorFour();
                stateCheck = 79;
            }
            formatArgs[0] = code;
            int stateValueCheck = stateValue * (factorOne + stateValue);
            if (stateValueCheck % factorTwo != stateCheck) {
                if (stateValueCheck % getFactorTwo() != 0) {
                    stateValue = 65;
                    stateCheck = getFactorFour();
                }
                stateValue = 44;
                stateCheck = getFactorFour();
            }
            formatArgs[1] = ecode;
            errorDetails[0] = String.format(compromiseFormat, formatArgs);
            ReportAdapterUtils.reportPreferenceFailures(context, errorCode, errorDetails);
        } else if (ecode == 4) {
            instrumentationFlag = false;
        }
    }

    /**
     * Entry point for Ensure IT custom app
     *
     * @param ecode Fail Code received from client app.
     */
    public static void onEnsureITResponse(int ecode) {
        if ((stateValue + factorOne) * stateValue % factorTwo != (stateCheck)) {
            stateValue = 66;
            stateCheck = getFactorFour();
        }
        ClearReasonCode code = ClearReasonCode.COMPROMISE_DETECTED_ENSURE_IT;
        if (((stateValue + factorOne) * stateValue) % factorTwo != (stateCheck)) {
            stateValue = getFactorFour();
            stateCheck = getFactorFour();
            if (((stateValue + factorOne) * stateValue) % factorTwo != 0) {
                stateValue = 88;
                stateCheck = getFactorFour();
            }
        }
        reportCompromise(code, ecode);
    }

    /**
     * Entry point for Guard IT custom app
     */
    public static void onGuardITResponse() {
        ClearReasonCode code = ClearReasonCode.COMPROMISE_DETECTED_GUARD_IT;
        reportCompromise(code, 0);
    }

    public app.taskqueue.TaskFuture<RootCheckResult> runRootChecks(Context context,
                                                           RootCheckType... types) {
        CompromiseChecker checker = detectorProvider.getValue();
        app.taskqueue.TaskFuture<RootCheckResult> result = checker.runCompromiseCheck(context, null, null, types);

        int initialValue = stateValue;
        if (((stateValue + factorOne) * stateValue) % factorTwo != stateCheck) {
            if (((stateValue + factorOne) * stateValue) % factorTwo != stateCheck) {
                stateValue = getFactorFour();
                stateCheck = getFactorFour();
            }
        }
        if (((initialValue * (initialValue + factorOne)) % factorTwo) == 0) {
            return result;
        }

        if ((((stateValue + factorOne) * stateValue) % factorTwo) != (stateCheck)) {
            stateValue = 6;
            stateCheck = 95;
            int sum = (factorOne + stateValue);

            if ((sum * stateValue) % factorTwo != 0) {
                stateValue = getFactorFour();
                stateCheck = getFactorFour();
            }
        }

        stateValue = 89;
        stateCheck = getFactorFour();
        if (((stateValue + factorOne) * stateValue) % factorTwo != (stateCheck)) {
            stateValue = getFactorFour();
            stateCheck = getFactorFour();
        }

        return result;
    }

    public enum RootCheckType {
        LANRILOR_ROOT_DETECTION,
        SAFETYNET_ONLINE_ATTESTATION,
    }

    public static class RootCheckResult {
        boolean compromised;

        Set<Integer> errorCodes = Collections.emptySet();

        public RootCheckResult(boolean compromised, Set<Integer> errorCodes) {
            this.compromised = compromised;
            this.errorCodes = errorCodes;
        }

        public Set<Integer> getErrorCodes() {
            return errorCodes;
        }

        public boolean isCompromised() {
            return compromised;
        }

    }

    public interface RootCheckListener {
        void onResult(RootCheckResult result);
    }

}
