// Stand-in, for the JVM host only, for the loading of OpenSSLWrapper's JNI libraries, which cannot
// be had here (the crypto work goes to the JDK through OpenSSLCryptUtil): the class initializer sets
// the guard values as the real one leaves them, and loads no library.
package com.lanrilor.crypto.openssl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OpenSSLWrapper.class)
public class ShadowOpenSSLWrapper {
    @Implementation
    protected static void __staticInitializer__() {
        OpenSSLWrapper.guardModulus = 2;
        OpenSSLWrapper.guardExpected = 0;
        OpenSSLWrapper.guardStepOne = 1;
        OpenSSLWrapper.guardState = 88;
    }
}
