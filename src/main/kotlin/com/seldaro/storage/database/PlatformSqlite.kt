package com.seldaro.storage.database

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.Types

/**
 * SQLite-backed document storage for the JVM via plain JDBC: one shared connection and a
 * `documents` table, opened in WAL mode. The DB file lives under `storageDir()`.
 */
public class PlatformSqlite {
    /**
     * Null means closed: reads then return empty results, while writes throw through writable().
     */
    private var conn: Connection? = null

    /** Internal diagnostic-only — whether the connection is currently OPEN. */
    internal val isOpen: Boolean get() = conn != null

    /** The open [Connection] for a write, or throw the standard not-open exception. */
    private fun writable(operation: String): Connection = conn ?: throw databaseNotOpen(operation)

    /**
     * Prepared-statement cache keyed by SQL, so repeated statements are parsed once and
     * re-bound on each use.
     */
    private val stmtCache = HashMap<String, PreparedStatement>()

    /**
     * Returns a reusable [PreparedStatement] for [sql], cleared of any prior bindings and ready for
     * the caller to bind + `executeUpdate`/`executeQuery`. The caller MUST NOT close it (the cache
     * owns it) and MUST NOT hold it past its own round trip.
     */
    private fun prepared(c: Connection, sql: String): PreparedStatement {
        // Bound the cache: once it exceeds 256 entries, close every cached statement and start over.
        if (stmtCache.size > STMT_CACHE_MAX) {
            // The check runs before the lookup. With 257 entries cached, the next call closes all
            // of them, even if its sql was cached, then prepares it again, leaving one entry.
            stmtCache.values.forEach { runCatching { it.close() } }
            stmtCache.clear()
        }
        // clearParameters ensures an index the caller leaves unbound cannot carry over a value
        // from the previous use.
        return stmtCache.getOrPut(sql) { c.prepareStatement(sql) }.also { it.clearParameters() }
    }

    public fun open(name: String) {
        // Opening is idempotent: a later call with a different name keeps the first connection.
        if (conn != null) return
        val dir = storageDir().also { it.mkdirs() }
        conn = DriverManager.getConnection("jdbc:sqlite:${File(dir, name).absolutePath}")
        conn?.createStatement()?.use { s ->
            s.execute("PRAGMA journal_mode=WAL")
            // The composite primary key is what makes INSERT OR REPLACE in put overwrite a
            // document instead of duplicating it.
            s.execute(
                "CREATE TABLE IF NOT EXISTS documents (" +
                    "collection TEXT NOT NULL, doc_id TEXT NOT NULL, doc_json TEXT NOT NULL, " +
                    "PRIMARY KEY (collection, doc_id))",
            )
        }
    }

    public fun close() {
        // Release the prepared-statement cache with the connection, so no closed statement
        // can be reused against a new connection after a reopen.
        stmtCache.values.forEach { runCatching { it.close() } }
        stmtCache.clear()
        // Statements are closed before their connection.
        conn?.close()
        conn = null
    }

    public fun put(collection: String, docId: String, docJson: String) {
        val c = writable("put")
        c.prepareStatement(
            "INSERT OR REPLACE INTO documents (collection, doc_id, doc_json) VALUES (?, ?, ?)",
        ).use { ps ->
            ps.setString(1, collection); ps.setString(2, docId); ps.setString(3, docJson)
            ps.executeUpdate()
        }
    }

        public fun get(collection: String, docId: String): String? {
        // A read on a closed database returns null rather than throwing, unlike writes.
        val c = conn ?: return null
        return c.prepareStatement(
            "SELECT doc_json FROM documents WHERE collection = ? AND doc_id = ?",
        ).use { ps ->
            ps.setString(1, collection); ps.setString(2, docId)
            ps.executeQuery().use { rs -> if (rs.next()) rs.getString(1) else null }
        }
    }

        public fun getAll(collection: String): Map<String, String> {
        val c = conn ?: return mutableMapOf()
        val out = mutableMapOf<String, String>()
        c.prepareStatement("SELECT doc_id, doc_json FROM documents WHERE collection = ?").use { ps ->
            ps.setString(1, collection)
            // The primary key guarantees one row per doc_id in a collection, so no map entry is
            // overwritten.
            ps.executeQuery().use { rs -> while (rs.next()) out[rs.getString(1)] = rs.getString(2) }
        }
        return out
    }

        public fun remove(collection: String, docId: String) {
        val c = writable("remove")
        c.prepareStatement(
            "DELETE FROM documents WHERE collection = ? AND doc_id = ?",
        ).use { ps ->
            ps.setString(1, collection); ps.setString(2, docId)
            ps.executeUpdate()
        }
    }

        public fun removeAll(collection: String) {
        val c = writable("removeAll")
        c.prepareStatement("DELETE FROM documents WHERE collection = ?").use { ps ->
            ps.setString(1, collection); ps.executeUpdate()
        }
    }

        public fun execute(sql: String) {
        val c = writable("execute")
        // Arbitrary SQL runs on a fresh statement that is closed afterwards, so it never enters
        // the cache.
        c.createStatement().use { it.execute(sql) }
    }

        public fun executeParams(sql: String, params: List<String?>) {
        val c = writable("executeParams")
        prepared(c, sql).let { stmt ->
            params.forEachIndexed { i, v -> if (v != null) stmt.setString(i + 1, v) else stmt.setNull(i + 1, Types.NULL) }
            stmt.executeUpdate()
        }
    }

        public fun queryColumn(sql: String, params: List<String?>): List<String> {
        val c = conn ?: return mutableListOf()
        val out = mutableListOf<String>()
        prepared(c, sql).let { stmt ->
            params.forEachIndexed { i, v -> stmt.setString(i + 1, v) }
            // NULL column values are skipped, so the list can be shorter than the number of
            // matched rows.
            stmt.executeQuery().use { rs -> while (rs.next()) rs.getString(1)?.let(out::add) }
        }
        return out
    }
}
