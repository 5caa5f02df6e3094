package com.vmware.xsw.settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of a provider's Context (libsettings_jni): it reads and answers
 * the NativeSettings.Request the stand-in store made.
 */
@Implements(className = "com.vmware.xsw.settings.providers.Context$CppProxy", isInAndroidSdk = false)
public class ShadowContextProxy {

    private static NativeSettings.Request request(long nativeRef) {
        return NativeSettings.object(nativeRef);
    }

    @Implementation protected void nativeDestroy(long nativeRef) { NativeSettings.release(nativeRef); }

    @Implementation protected short native_getArrayIndex(long nativeRef) { return 0; }

    @Implementation protected String native_getBaseSchema(long nativeRef) { return request(nativeRef).baseSchema; }

    @Implementation protected String native_getCommand(long nativeRef) { return request(nativeRef).command; }

    @Implementation protected ValueType native_getExpectedType(long nativeRef) { return request(nativeRef).expectedType; }

    @Implementation protected String native_getKeypath(long nativeRef) { return request(nativeRef).keypath; }

    @Implementation protected String native_getPrincipal(long nativeRef) { return request(nativeRef).keypath; }

    @Implementation protected Value native_getResult(long nativeRef) { return request(nativeRef).result; }

    /** The stand-in knows no metadata key paths, so no specifier is ever given. */
    @Implementation protected String native_getSpecifier(long nativeRef) { return ""; }

    @Implementation protected boolean native_hasMetadataIndicator(long nativeRef) { return false; }

    @Implementation
    protected void native_setError(long nativeRef, int code, String errorIdentifier, String reason) {
        request(nativeRef).error = new ASMError(code, errorIdentifier, reason);
    }

    @Implementation protected void native_setResult(long nativeRef, Value value) { NativeSettings.answer(request(nativeRef), value); }

    @Implementation protected void native_setUnmodifiedResult(long nativeRef) { }
}
