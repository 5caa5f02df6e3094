/*
 * Holds SQL upgrade statements; the one shown adds a BLOB cert column.
 */
package com.lanrilor.storage.schema;

public class StorageSchemaScripts {
    public static final String[] UPGRADE_SCRIPTS = {
            "ALTER TABLE CertificatePinningKeys ADD COLUMN cert BLOB;",
    };
}
