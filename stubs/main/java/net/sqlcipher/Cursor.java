// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library cannot load on the JVM:
// the cursor type its queries return.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
