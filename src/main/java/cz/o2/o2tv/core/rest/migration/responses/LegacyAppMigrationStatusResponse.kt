/*
 * Carries a migration status reply: a numeric result and message texts, all nullable and
 * defaulting to null.
 */
package cz.o2.o2tv.core.rest.migration.responses

import androidx.annotation.Keep

@Keep
data class LegacyAppMigrationStatusResponse(
    val result: Int? = null,
    val msgTitle: String? = null,
    val msgText: String? = null,
    val msgButton1: String? = null,
    val msgButton2: String? = null
)
