package com.seldaro.storage.database

import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement

/**
 * Thin JDBC SQLite wrapper. All operations are blocking; callers must
 * dispatch off the main thread.
 *
 * The schema is a single `documents` table keyed by `(collection, doc_id)` with a
 * `doc_json` column holding the full serialized document.
 */
class PlatformSqlite {
    /**
     * Set once by open(). While it is null, every method returns at once with nothing or an empty
     * result.
     */
    private var conn: Connection? = null
    /**
     * Keyed by SQL text and used only by executeParams and queryColumn. HashMap is unsynchronized,
     * so calls must not overlap.
     */
    private val stmtCache = HashMap<String, PreparedStatement>()

    private fun prepared(c: Connection, sql: String): PreparedStatement {
        // Bound the cache: once it grows past the limit, close and drop every cached statement.
        if (stmtCache.size > STMT_CACHE_MAX) { stmtCache.values.forEach { runCatching { it.close() } }; stmtCache.clear() }
        val ps = stmtCache.getOrPut(sql) { c.prepareStatement(sql) }
        // Cached statements are reused, so values bound by the previous caller must be cleared
        // first.
        ps.clearParameters()
        return ps
    }

    fun open(name: String) {
        // A second open is ignored, even with a different name, until close().
        if (conn != null) return
        // Persist under the user home dir.
        val dir = java.io.File(System.getProperty("user.home"), ".friendly")
        // SQLite will not create missing parent directories for the database file.
        dir.mkdirs()
        val dbPath = java.io.File(dir, name).absolutePath
        conn = DriverManager.getConnection("jdbc:sqlite:$dbPath")
        conn?.createStatement()?.use { stmt ->
            stmt.execute("PRAGMA journal_mode=WAL")
            stmt.execute(
                "CREATE TABLE IF NOT EXISTS documents (collection TEXT NOT NULL, doc_id TEXT NOT NULL, doc_json TEXT NOT NULL, PRIMARY KEY (collection, doc_id))",
            )
        }
    }

    /**
     * Cached statements are closed before the connection. runCatching keeps one failing close from
     * skipping the rest. open() may be called again afterwards.
     */
    fun close() { stmtCache.values.forEach { runCatching { it.close() } }; stmtCache.clear(); conn?.close(); conn = null }

    fun put(collection: String, docId: String, docJson: String) {
        val c = conn ?: return
        // With the composite primary key, this upserts: a second put for the same (collection,
        // doc_id) replaces the stored JSON.
        c.prepareStatement(
            "INSERT OR REPLACE INTO documents (collection, doc_id, doc_json) VALUES (?, ?, ?)",
        ).use { stmt ->
            stmt.setString(1, collection)
            stmt.setString(2, docId)
            stmt.setString(3, docJson)
            stmt.executeUpdate()
        }
    }

    fun get(collection: String, docId: String): String? {
        val c = conn ?: return null
        c.prepareStatement(
            "SELECT doc_json FROM documents WHERE collection = ? AND doc_id = ?",
        ).use { stmt ->
            stmt.setString(1, collection)
            stmt.setString(2, docId)
            stmt.executeQuery().use { rs ->
                return if (rs.next()) rs.getString(1) else null
            }
        }
    }

    fun getAll(collection: String): Map<String, String> {
        val c = conn ?: return LinkedHashMap()
        // Insertion order follows the row order SQLite returns. There is no ORDER BY, so that
        // order is not fixed.
        val out = LinkedHashMap<String, String>()
        c.prepareStatement(
            "SELECT doc_id, doc_json FROM documents WHERE collection = ?",
        ).use { stmt ->
            stmt.setString(1, collection)
            stmt.executeQuery().use { rs ->
                while (rs.next()) out[rs.getString(1)] = rs.getString(2)
            }
        }
        return out
    }

    fun remove(collection: String, docId: String) {
        val c = conn ?: return
        c.prepareStatement(
            "DELETE FROM documents WHERE collection = ? AND doc_id = ?",
        ).use { stmt ->
            stmt.setString(1, collection)
            stmt.setString(2, docId)
            stmt.executeUpdate()
        }
    }

    fun removeAll(collection: String) {
        val c = conn ?: return
        c.prepareStatement("DELETE FROM documents WHERE collection = ?").use { stmt ->
            stmt.setString(1, collection)
            stmt.executeUpdate()
        }
    }

    /** Runs a raw SQL statement. */
    fun execute(sql: String) {
        val c = conn ?: return
        c.createStatement().use { it.execute(sql) }
    }

    /** Runs `sql` with `params` bound in order; a null param binds SQL NULL. */
    fun executeParams(sql: String, params: List<String?>) {
        val c = conn ?: return
        val stmt = prepared(c, sql)
        params.forEachIndexed { i, v ->
            if (v != null) stmt.setString(i + 1, v) else stmt.setNull(i + 1, java.sql.Types.NULL)
        }
        stmt.executeUpdate()
    }

    /** Runs `sql` and returns the non-null first column of every row as strings. */
    fun queryColumn(sql: String, params: List<String>): List<String> {
        val c = conn ?: return ArrayList()
        val out = ArrayList<String>()
        val stmt = prepared(c, sql)
        params.forEachIndexed { i, v -> stmt.setString(i + 1, v) }
        // Only the ResultSet is closed here. The statement stays cached for reuse.
        stmt.executeQuery().use { rs ->
            while (rs.next()) rs.getString(1)?.let(out::add)
        }
        return out
    }
}
