package com.seldaro.storage.migration

/**
 * Thrown by [MigrationRunner.runMigrations] when a migration step fails.
 *
 * [MigrationRunner.runMigrations] never wipes user data on failure. The caller must decide how
 * to recover: retry, defer, or surface a user-consented reset flow outside the
 * storage runner.
 */
class MigrationFailedException(
    val fromVersion: Int,
    val toVersion: Int,
    cause: Exception,
) : Exception(
    "Database migration from v$fromVersion to v$toVersion failed. " +
    "User data has NOT been wiped. Caller must handle recovery. " +
    "Cause: ${cause.message}",
    cause,
)
