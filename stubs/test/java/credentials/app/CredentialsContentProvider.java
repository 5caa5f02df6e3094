// Stand-in for the derived-credentials app's content provider, which the SDK reads its key stores
// from: whether a store is configured, the store password, and each PKCS#12 store by type and
// password. It answers from the stores and password a test hands it.
package credentials.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CredentialsContentProvider extends ContentProvider {
    private final Map<String, byte[]> stores = new HashMap<>();
    private String password;

    /** Holds the PKCS#12 store of a type (KeyStoreType name), opened with the password. */
    public void putStore(String type, byte[] pkcs12, String storePassword) {
        stores.put(type, pkcs12);
        password = storePassword;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        switch (path.get(0)) {
            case "keystore_configured": {
                MatrixCursor cursor = new MatrixCursor(new String[]{"configured"});
                cursor.addRow(new Object[]{stores.isEmpty() ? 0 : 1});
                return cursor;
            }
            case "key_store_pwd": {
                MatrixCursor cursor = new MatrixCursor(new String[]{"password"});
                if (password != null) {
                    cursor.addRow(new Object[]{password});
                }
                return cursor;
            }
            case "keystore_query": {
                byte[] store = stores.get(path.get(1));
                if (store == null || !path.get(2).equals(password)) {
                    return null;
                }
                MatrixCursor cursor = new MatrixCursor(new String[]{"keystore"});
                cursor.addRow(new Object[]{store});
                return cursor;
            }
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
