/*
 * Stores serializable objects as rows in per-type SQLite tables and keeps an in-memory cache of
 * each collection, mapping document id to full JSON. A write encodes the object, lets ensureTable
 * create or update the typed table through SchemaGenerator, and inserts the parent row and its
 * list rows in one transaction before touching the cache. Reads by id are served from the cache.
 * Query reads build WHERE clauses with SchemaGenerator, select JSON rebuilt from columns, and
 * merge child-table rows back in as arrays. Every public method runs under one lock, and the
 * companion object holds the shared instance.
 */
package com.seldaro.storage.database

import com.seldaro.core.log.SeldaroLogger
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class AppDatabase {

    /**
     * encodeDefaults puts fields that still hold their default values into the encoded JSON, so
     * the id and every column value can be read back from it by extractIdFast and SchemaGenerator.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    private val sqlite = PlatformSqlite()

    /** Whether the database file is open. */
    val isOpen: Boolean get() = sqlite.isOpen

    // ── Cache ─────────────────────────────────────────────────────────────────
    private val lock               = Any()
    /**
     * Maps collection name to a map of document id to full JSON. A name can be in collections, as
     * an empty map added by getOrPut, without being in loadedCollections; only a successful load
     * adds it there, so a failed load is tried again on the next access.
     */
    private val collections        = mutableMapOf<String, MutableMap<String, String>>()
    private val loadedCollections  = mutableSetOf<String>()

    // ── Table schemas ─────────────────────────────────────────────────────────
    private val createdTables = mutableSetOf<String>()
    /**
     * schemas is filled only by ensureTable. Methods that find no schema for a name return an
     * empty result or do nothing.
     */
    private val schemas       = mutableMapOf<String, SchemaGenerator.TableSchema>()

    // ── Fast _id extraction ───────────────────────────────────────────────────
    private fun extractIdFast(jsonStr: String): String? {
        // Returns "_id" if present, otherwise "id", as primitive content. For example
        // {"_id":"a1","id":"x"} gives "a1" and {"id":7} gives "7". Malformed JSON, a non-object
        // root or a non-primitive id all yield null.
        return try {
            val obj = json.parseToJsonElement(jsonStr).jsonObject
            (obj["_id"] ?: obj["id"])?.jsonPrimitive?.content
        } catch (_: Exception) { null }
    }

    // ── ensureTable ───────────────────────────────────────────────────────────
    // Creates the typed table if it doesn't exist yet.
    // Also reconciles missing columns on existing tables.
    private fun ensureTable(name: String, serializer: KSerializer<*>) {
        // The lock is reentrant, so callers that already hold it, such as createDoc and the find
        // methods, can call this safely.
        synchronized(lock) {
            // A name is handled once per instance. The name is marked before the work below, so if
            // creation, reconciliation or migration throws, later calls skip it and are not
            // retried.
            if (name in createdTables) return
            createdTables.add(name)

            val schema = SchemaGenerator.getSchema(name, serializer)
            schemas[name] = schema

            // Create main + child tables
            schema.createTableSqls.forEach { sqlite.execute(it) }

            // Add any columns that exist in the schema but not in the DB
            reconcileColumns(name, schema)

            // Indexes
            createIndexes(schema)

            // Migration from old `documents` table
            migrateFromDocuments(name, schema)
        }
    }

    /** Adds missing columns to an existing table so schema changes don't crash. */
    private fun reconcileColumns(name: String, schema: SchemaGenerator.TableSchema) {
        val existing = try {
            // Single quotes in the name are doubled so it fits the SQL string literal, e.g.
            // O'Brien becomes 'O''Brien'.
            sqlite.queryColumn(
                "SELECT name FROM pragma_table_info('${name.replace("'", "''")}')",
                emptyList()
            ).toSet()
        } catch (e: Exception) {
            SeldaroLogger.e("AppDatabase", "reconcileColumns: pragma read failed for $name — ${e.message}", e)
            // If the column list cannot be read, no columns are added, but ensureTable still goes
            // on to indexes and migration.
            return
        }
        // If DB returned no columns the table may not exist yet
        if (existing.isEmpty()) return
        // Each missing column is added with its own ALTER TABLE. A failure is logged and the
        // remaining columns are still tried.
        for (col in schema.columns) {
            if (col.columnName !in existing) {
                try {
                    sqlite.execute("ALTER TABLE \"$name\" ADD COLUMN \"${col.columnName}\" ${col.sqlType}")
                    SeldaroLogger.d("AppDatabase", "reconcileColumns: added '${col.columnName}' to $name")
                } catch (e: Exception) {
                    SeldaroLogger.e("AppDatabase", "reconcileColumns: failed to add '${col.columnName}' to $name — ${e.message}", e)
                }
            }
        }
    }

    /**
     * Each index statement is tried on its own. A failure is logged and does not stop ensureTable.
     */
    private fun createIndexes(schema: SchemaGenerator.TableSchema) {
        schema.indexSqls.forEach { sql ->
            try { sqlite.execute(sql) } catch (e: Exception) { SeldaroLogger.e("AppDatabase", "createIndexes: ${e.message}", e) }
        }
    }

    /**
     * Rows that getAll returns for this name are copied into the typed tables, and then the
     * documents rows for this collection are deleted. Both steps run in one transaction: any
     * failure rolls back and is rethrown out of ensureTable and its caller.
     */
    private fun migrateFromDocuments(name: String, schema: SchemaGenerator.TableSchema) {
        val old = sqlite.getAll(name)
        if (old.isEmpty()) return
        sqlite.execute("BEGIN IMMEDIATE TRANSACTION")
        try {
            old.forEach { (docId, docJson) -> migrateDocumentRow(schema, docId, docJson) }
            sqlite.executeParams("DELETE FROM documents WHERE collection = ?", listOf(name))
            sqlite.execute("COMMIT")
        } catch (t: Throwable) {
            try { sqlite.execute("ROLLBACK") } catch (_: Throwable) {}
            throw t
        }
    }

    /**
     * Parameters are the doc id followed by the values in schema column order, matching insertSql.
     * Unlike createDoc, existing child rows are not deleted before the inserts.
     */
    private fun migrateDocumentRow(schema: SchemaGenerator.TableSchema, docId: String, docJson: String) {
        val values = SchemaGenerator.extractValues(schema, docJson)
        sqlite.executeParams(schema.insertSql, listOf(docId) + values)
        val listData = SchemaGenerator.extractListValues(schema, docId, docJson)
        listData.forEach { (listDef, rows) ->
            val insertChildSql = SchemaGenerator.childInsertSql(listDef)
            rows.forEach { row -> sqlite.executeParams(insertChildSql, row) }
        }
    }

    // ── Memory Cache ──────────────────────────────────────────────────────────
    private fun getCollection(name: String): MutableMap<String, String> {
        synchronized(lock) {
            if (name !in loadedCollections) {
                try {
                    val schema = schemas[name]
                    // The typed table is used only once ensureTable has stored a schema for the
                    // name. Otherwise, as for the database name warmed by createDb, the raw rows
                    // from getAll are used.
                    val loaded = if (schema != null) loadFromTypedTable(schema) else sqlite.getAll(name).toMutableMap()
                    collections[name] = loaded
                    loadedCollections.add(name)
                } catch (t: Throwable) {
                    // The name is not marked as loaded, so the cache returned below may be empty
                    // and the load runs again on the next call.
                    SeldaroLogger.e("AppDatabase", "getCollection: load failed for $name, will retry: ${t.message}", t)
                }
            }
            return collections.getOrPut(name) { mutableMapOf() }
        }
    }

    /**
     * Full reconstruction of JSON from typed columns + child tables.
     * Called once per collection to warm up the in-memory cache.
     */
    private fun loadFromTypedTable(schema: SchemaGenerator.TableSchema): MutableMap<String, String> {
        // Rows whose JSON has no readable id are skipped. If two rows share an id, the later one
        // wins.
        val result = mutableMapOf<String, String>()
        val rows = sqlite.queryColumn(schema.selectJsonSql, emptyList())
        rows.forEach { parentJson ->
            val id = extractIdFast(parentJson) ?: return@forEach
            val fullJson = if (schema.lists.isEmpty()) parentJson
                           else loadAndMergeLists(schema, id, parentJson)
            result[id] = fullJson
        }
        return result
    }

    /**
     * Loads child rows for [docId] and merges them as JSON arrays into [parentJson].
     */
    private fun loadAndMergeLists(
        schema: SchemaGenerator.TableSchema,
        docId: String,
        parentJson: String
    ): String {
        // Runs one child query per list field for each document, so loading N documents with L
        // list fields costs N×L queries.
        val listJsons = mutableMapOf<String, String>()
        schema.lists.forEach { listDef ->
            val childSql = SchemaGenerator.childSelectJsonSql(listDef)
            val rows = sqlite.queryColumn(childSql, listOf(docId))
            // Rows arrive as JSON: primitive values quoted by json_quote (a NULL one as null), so
            // rows a and b"c become ["a","b\"c"], and object rows as json_object.
            val arrayJson = "[${rows.joinToString(",")}]"
            listJsons[listDef.fieldName] = arrayJson
        }
        return SchemaGenerator.mergeListsIntoJson(parentJson, listJsons)
    }

    private fun <T> collectionName(serializer: KSerializer<T>): String {
        // Uses the last segment of the serial name, e.g. "com.app.User" gives "User". createDoc
        // derives the name this way, while the other methods take it as a parameter, so both must
        // agree for the cache and table to match.
        return serializer.descriptor.serialName.split(".").last()
    }

    private fun printLog(value: Any?) {
        SeldaroLogger.d("AppDatabase", value.toString())
    }

    // ── createDb ──────────────────────────────────────────────────────────────
    fun createDb(name: String) {
        // The same name is used both to open the file and as the collection whose cache is warmed.
        synchronized(lock) {
            sqlite.open(name)
            getCollection(name)  // warms the cache
            printLog("Database '$name' initialized")
        }
    }

    // ── Create ────────────────────────────────────────────────────────────────
    fun <T> createDoc(data: T, serializer: KSerializer<T>): String {
        synchronized(lock) {
            val jsonStr = json.encodeToString(serializer, data)
            val id = extractIdFast(jsonStr) ?: ""
            // A document without a readable id is returned encoded but is not stored anywhere.
            if (id.isEmpty()) return jsonStr

            val name   = collectionName(serializer)
            ensureTable(name, serializer)
            val schema = schemas[name] ?: return jsonStr

            val values = SchemaGenerator.extractValues(schema, jsonStr)
            return try {
                // The parent row and its list rows commit together or not at all.
                sqlite.execute("BEGIN IMMEDIATE TRANSACTION")
                // The id is bound before the extracted values, matching the placeholder order of
                // insertSql.
                sqlite.executeParams(schema.insertSql, listOf(id) + values)
                val listData = SchemaGenerator.extractListValues(schema, id, jsonStr)
                listData.forEach { (listDef, rows) ->
                    sqlite.executeParams(SchemaGenerator.childDeleteSql(listDef), listOf(id))
                    val insertChildSql = SchemaGenerator.childInsertSql(listDef)
                    rows.forEach { row -> sqlite.executeParams(insertChildSql, row) }
                }
                sqlite.execute("COMMIT")
                getCollection(name)[id] = jsonStr  // cache updated only on SQL success
                jsonStr
            } catch (t: Throwable) {
                try { sqlite.execute("ROLLBACK") } catch (_: Throwable) {}
                SeldaroLogger.e("AppDatabase", "createDoc: SQL failed for id='$id', cache NOT updated: ${t.message}", t)
                throw t
            }
        }
    }

    // ── Delete by Query ───────────────────────────────────────────────────────
    fun <T> delete(name: String, serializer: KSerializer<T>, query: Map<String, Any?>) {
        synchronized(lock) {
            ensureTable(name, serializer)
            val schema = schemas[name] ?: return
            // The same WHERE clause and parameters are reused for the id lookup and for the final
            // parent delete.
            val (where, params) = SchemaGenerator.buildAndWhere(query, schema)

            // Get IDs first so the in-memory cache and child tables can be cleared, then delete
            val ids = sqlite.queryColumn("SELECT doc_id FROM \"$name\" WHERE $where", params)
            val col = getCollection(name)
            // Each matching id is dropped from the cache and its child rows deleted before the
            // parent rows are removed.
            ids.forEach { docId ->
                col.remove(docId)
                schema.lists.forEach { listDef ->
                    sqlite.executeParams(SchemaGenerator.childDeleteSql(listDef), listOf(docId))
                }
            }
            sqlite.executeParams("DELETE FROM \"$name\" WHERE $where", params)
        }
    }

    // ── Delete by ID ──────────────────────────────────────────────────────────
    fun <T> delete(name: String, serializer: KSerializer<T>, id: String) {
        synchronized(lock) {
            ensureTable(name, serializer)
            val col = getCollection(name)
            // SQL deletes run only when the id was present in the cache. An id missing from the
            // cache leaves the tables unchanged.
            if (col.remove(id) != null) {
                val schema = schemas[name]
                if (schema != null) {
                    // Delete children first, then parent
                    schema.lists.forEach { listDef ->
                        sqlite.executeParams(SchemaGenerator.childDeleteSql(listDef), listOf(id))
                    }
                    sqlite.executeParams("DELETE FROM \"$name\" WHERE doc_id = ?", listOf(id))
                }
            }
        }
    }

    // ── Find by ID ────────────────────────────────────────────────────────────
    fun <T> findOne(name: String, serializer: KSerializer<T>, id: String, callBack: (List<String>) -> Unit) {
        synchronized(lock) {
            ensureTable(name, serializer)
            // Served from the cache only, with no SQL. The callback gets a list of zero or one
            // JSON strings.
            val doc = getCollection(name)[id]
            callBack(if (doc != null) mutableListOf(doc) else mutableListOf())
        }
    }

    // ── Find One by AND Query ─────────────────────────────────────────────────
    fun <T> findOne(name: String, serializer: KSerializer<T>, andQuery: Map<String, Any?>, callBack: (List<String>) -> Unit) {
        synchronized(lock) {
            ensureTable(name, serializer)
            val schema = schemas[name] ?: return callBack(mutableListOf())
            val (where, params) = SchemaGenerator.buildAndWhere(andQuery, schema)
            // LIMIT 1 without ORDER BY means that when several rows match, which one is returned
            // is not fixed.
            val sql = "${schema.selectJsonSql} WHERE $where LIMIT 1"
            val results = sqlite.queryColumn(sql, params)
            val match = results.firstOrNull()
            if (match != null && schema.lists.isNotEmpty()) {
                // The id is read as on insert ("_id", then "id"). A match with neither is returned
                // without its list fields.
                val id = extractIdFast(match)
                if (id != null) {
                    callBack(mutableListOf(loadAndMergeLists(schema, id, match)))
                    return
                }
            }
            callBack(if (match != null) mutableListOf(match) else mutableListOf())
        }
    }

    // ── Find One by AND + OR Query ────────────────────────────────────────────
    fun <T> findOne(
        name: String, serializer: KSerializer<T>,
        andQuery: Map<String, Any?>, orQuery: Map<String, Any?>,
        callBack: (List<String>) -> Unit
    ) {
        synchronized(lock) {
            ensureTable(name, serializer)
            val schema = schemas[name] ?: return callBack(mutableListOf())
            val (andWhere, andParams) = SchemaGenerator.buildAndWhere(andQuery, schema)
            val (orWhere,  orParams)  = SchemaGenerator.buildOrWhere(orQuery,  schema)
            // The AND and OR parts are parenthesised so the OR terms cannot bind to the AND terms.
            // Parameters are joined in the same order, AND first, as their placeholders appear.
            val sql = "${schema.selectJsonSql} WHERE ($andWhere) AND ($orWhere) LIMIT 1"
            val results = sqlite.queryColumn(sql, andParams + orParams)
            val match = results.firstOrNull()
            if (match != null && schema.lists.isNotEmpty()) {
                val id = extractIdFast(match)
                if (id != null) {
                    callBack(mutableListOf(loadAndMergeLists(schema, id, match)))
                    return
                }
            }
            callBack(if (match != null) mutableListOf(match) else mutableListOf())
        }
    }

    // ── Find All by AND Query ─────────────────────────────────────────────────
    fun <T> findAll(name: String, serializer: KSerializer<T>, andQuery: Map<String, Any?>, callBack: (List<String>) -> Unit) {
        synchronized(lock) {
            ensureTable(name, serializer)
            val schema = schemas[name] ?: return callBack(mutableListOf())
            // An empty query returns the whole cache rather than running SQL. These entries are
            // the JSON as written by createDoc or loaded at warm-up, not rebuilt per query.
            if (andQuery.isEmpty()) {
                callBack(getCollection(name).values.toMutableList())
                return
            }
            val (where, params) = SchemaGenerator.buildAndWhere(andQuery, schema)
            val sql = "${schema.selectJsonSql} WHERE $where"
            callBack(mergeListsForResults(schema, sqlite.queryColumn(sql, params)))
        }
    }

    // ── Find All by OR Query ──────────────────────────────────────────────────
    fun <T> findAllOr(name: String, serializer: KSerializer<T>, orQuery: Map<String, Any?>, callBack: (List<String>) -> Unit) {
        synchronized(lock) {
            ensureTable(name, serializer)
            val schema = schemas[name] ?: return callBack(mutableListOf())
            // As in findAll, an empty OR query returns every cached document.
            if (orQuery.isEmpty()) {
                callBack(getCollection(name).values.toMutableList())
                return
            }
            val (where, params) = SchemaGenerator.buildOrWhere(orQuery, schema)
            val sql = "${schema.selectJsonSql} WHERE $where"
            callBack(mergeListsForResults(schema, sqlite.queryColumn(sql, params)))
        }
    }

    // ── Find All by AND + OR Query ────────────────────────────────────────────
    fun <T> findAll(
        name: String, serializer: KSerializer<T>,
        andQuery: Map<String, Any?>, orQuery: Map<String, Any?>,
        callBack: (List<String>) -> Unit
    ) {
        synchronized(lock) {
            ensureTable(name, serializer)
            val schema = schemas[name] ?: return callBack(mutableListOf())
            // Unlike the single-query variants, empty maps are not short-cut here and are passed
            // to the clause builders as they are.
            val (andWhere, andParams) = SchemaGenerator.buildAndWhere(andQuery, schema)
            val (orWhere,  orParams)  = SchemaGenerator.buildOrWhere(orQuery,  schema)
            val sql = "${schema.selectJsonSql} WHERE ($andWhere) AND ($orWhere)"
            callBack(mergeListsForResults(schema, sqlite.queryColumn(sql, andParams + orParams)))
        }
    }

    // ── Delete All ────────────────────────────────────────────────────────────
    fun <T> deleteAll(name: String, serializer: KSerializer<T>) {
        synchronized(lock) {
            ensureTable(name, serializer)
            // The cache is cleared first. Each child table is then emptied completely before the
            // parent table is cleared.
            getCollection(name).clear()
            schemas[name]?.let { schema ->
                schema.lists.forEach { listDef ->
                    sqlite.execute("DELETE FROM \"${listDef.childTableName}\"")
                }
                sqlite.execute("DELETE FROM \"$name\"")
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    private fun mergeListsForResults(schema: SchemaGenerator.TableSchema, results: List<String>): List<String> {
        // Each parent row gets its list arrays merged in. A row without a readable id is returned
        // unchanged.
        if (schema.lists.isEmpty()) return results
        return results.map { parentJson ->
            val id = extractIdFast(parentJson)
            if (id != null) loadAndMergeLists(schema, id, parentJson) else parentJson
        }.toMutableList()
    }

    companion object {
        private val instanceLock = Any()

        @Volatile
        private var instance: AppDatabase? = null

        fun shared(): AppDatabase = instance ?: synchronized(instanceLock) {
            instance ?: AppDatabase().also { instance = it }
        }
    }
}
