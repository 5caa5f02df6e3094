package com.vmware.xsw.settings

// Completion callbacks of the Settings *WithCallback operations: each receives the key, the
// operation's result and the error, which is null when the operation succeeded.

interface CountCallback { fun onCountComplete(key: String, count: Int, error: ASMError?) }

/**
 * Success is shown by error being null, not by the result being present.
 */
interface CustomCallback { fun onCustomComplete(key: String, result: Value?, error: ASMError?) }

interface ExistsCallback { fun onExistsComplete(key: String, exists: Boolean, error: ASMError?) }

/**
 * Boolean and number results are primitives and cannot be null, so a failed get still passes a
 * value. Read the value only when error is null.
 */
interface GetBoolCallback { fun onGetComplete(key: String, value: Boolean, error: ASMError?) }

interface GetDataCallback { fun onGetComplete(key: String, value: ByteArray?, error: ASMError?) }

interface GetDoubleCallback { fun onGetComplete(key: String, value: Double, error: ASMError?) }

interface GetFloatCallback { fun onGetComplete(key: String, value: Float, error: ASMError?) }

interface GetIntCallback { fun onGetComplete(key: String, value: Int, error: ASMError?) }

interface GetStringCallback { fun onGetComplete(key: String, value: String?, error: ASMError?) }

interface RemoveCallback { fun onRemoveComplete(key: String, error: ASMError?) }

interface SetCallback { fun onSetComplete(key: String, error: ASMError?) }
