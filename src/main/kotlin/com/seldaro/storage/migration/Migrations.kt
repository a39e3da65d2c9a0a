package com.seldaro.storage.migration

/**
 * Central registry of all database migration steps.
 *
 * For versions that introduced only new SQL blobs (applied lazily at first use
 * via `CREATE TABLE IF NOT EXISTS`), the migration step is a **no-op** — the
 * schema is already created on demand when the feature is first activated.
 * These steps exist to (a) ensure sequential upgrade continuity and (b) provide
 * documentation of *when* each schema blob was introduced.
 */
object Migrations {

    // ── Active migrations (ordered) ────────────────────────────
    /** Return the full, ordered list of registered migrations. */
    fun all() = listOf(
        // All entries are no-op placeholders: their tables are created lazily,
        // and they give MigrationRunner a complete ladder from v1.
        noOp(1, 2, "0.3.92 — additive tables, created lazily"),
        noOp(2, 3, "0.3.93 — additive tables, created lazily"),
        noOp(3, 4, "0.4.76 — additive tables, created lazily"),
        noOp(4, 5, "placeholder — historical gap"),
        noOp(5, 6, "1.0.20 — additive tables, created lazily"),
        noOp(6, 7, "placeholder — historical gap"),
        noOp(7, 8, "nav table — added navigation table, created lazily"),
        noOp(8, 9, "communication package — added comms tables, created lazily"),
        noOp(9,10, "social — added social tables, created lazily"),
        noOp(10, 11, "version bump — additive tables, created lazily"),
        noOp(11, 12, "social — additive tables, created lazily"),
        noOp(12, 13, "placeholder — historical gap"),
        noOp(13, 14, "social — additive tables, created lazily"),
        noOp(14, 15, "placeholder — historical gap"),
        noOp(15, 16, "placeholder — historical gap"),
        noOp(16, 17, "sq tables — sqtables introduction, created lazily"),
    )

    // ── Helpers ───────────────────────────────────────────────────────────

    /**
     * Creates a no-op [Migration] that simply bumps the stored version counter.
     *
     * Use for schema changes that were purely additive (new DDL applied lazily
     * via `CREATE TABLE IF NOT EXISTS` at first feature-use) so the migration
     * ladder stays complete.
     *
     * @param from   older version
     * @param to     newer version
     * @param what   short description for operator logs
     */
    private fun noOp(from: Int, to: Int, what: String): Migration = object : Migration {
        // all() builds a contiguous ladder where each to equals from plus 1, from 1 up to 17. A
        // stored version from 1 to 16 can therefore reach target 17. Any target above 17 has no
        // path, and MigrationRunner throws.
        override val fromVersion = from
        override val toVersion   = to
        override val description = "no-op: $what"
        // The empty body can never throw, so these steps only advance the stored version. Their
        // tables are created with CREATE TABLE IF NOT EXISTS when the feature is first used.
        // Calling all() twice and registering both lists is harmless, because the earlier copy of
        // each step is the one picked.
        override fun migrate(context: MigrationContext) { /* additive — nothing to do */ }
    }
}
