package com.seldaro.storage.migration

/**
 * Represents one step in the database migration ladder.
 *
 * ### Rules for writing migrations
 * 1. **Additive only** — add new columns / tables, never drop columns.
 *    The application code must ignore columns it no longer uses; the schema
 *    retains them harmlessly.  Dropping columns requires a full rebuild and
 *    is **out of scope** for any migration registered here.
 * 2. **Idempotent** — each DDL statement must be safe to run twice
 *    (e.g., use `CREATE TABLE IF NOT EXISTS` and `ALTER TABLE … ADD COLUMN`
 *    guarded by a column-existence check or SQLite's `IF NOT EXISTS` support).
 * 3. **No data transforms** unless absolutely required for correctness;
 *    put data-transform logic in a separate one-shot operation on first launch.
 * 4. One migration class per `(version → version+1)` step.  Never jump
 *    versions in a single migration.
 */
interface Migration {

    /**
     * The schema version this migration upgrades *from*.
     * [MigrationRunner.runMigrations] uses this to determine which steps are needed.
     */
    val fromVersion: Int

    /**
     * The schema version this migration upgrades *to*.
     */
    val toVersion: Int

    /**
     * Short human-readable description (for logging only).
     */
    val description: String

    /**
     * Execute the migration.
     *
     * Any DDL statement must be safe to run on a database that already has
     * [toVersion] applied (idempotency guard).  Throwing stops the run with a
     * [MigrationFailedException]; data is never wiped.
     */
    fun migrate(context: MigrationContext)
}
