package com.lanrilor.log

/**
 * @param  folderPath Required parameter. Exclusive directory where log files will be created.
 * @param  batchSize Maximum size of combined log files in a batch that will be supplied as a single result
 * @param  bufferSize Size of the buffer used to write to the log file
 * @param  expirationTime Validity threshold for log files
 * @param  maxFileCount Maximum number of log files that can exist at any time
 * @param  appendActive If set to true, new logs will always attach to the latest file even if its over the limit
 */
data class LogSchema(
    val folderPath: String,
    val appendActive: Boolean = true,
    val batchSize: Int = 500 * 1024,
    val bufferSize: Int = 32 * 1024,
    val expirationTime: Long = 3 * 24 * 60 * 60 * 1000, // 3 days
    val maxFileCount: Int = 10,
)
