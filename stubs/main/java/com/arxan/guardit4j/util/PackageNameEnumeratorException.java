// Stand-in for the app-protection tool's runtime class that the anti-tamper helpers throw when the
// installed packages cannot be listed.
package com.arxan.guardit4j.util;

public class PackageNameEnumeratorException extends RuntimeException {
}
