/*
 * Immutable value holding two link strings, compared and copied field by field.
 */
package com.zenrefen.xbcleaner.server

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
data class WaimaiRedEnv(
    val meituanLink: String,
    val elemeLink: String
)
