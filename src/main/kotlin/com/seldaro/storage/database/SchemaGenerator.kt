package com.seldaro.storage.database

import com.seldaro.core.log.SeldaroLogger
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Generates SQLite table schemas from @Serializable descriptors.
 * Flat fields → columns. Nested objects → prefixed columns (shipping__city).
 * List fields → child tables keyed by parent_id.
 */
object SchemaGenerator {

    /**
     * Describes a single extracted column in a table schema.
     */
    data class ColumnDef(
        val columnName: String,
        val sqlType: String,       // "TEXT", "INTEGER", "REAL"
        val jsonPath: List<String> // e.g. listOf("address", "city") for nested fields
    )

    /**
     * Describes a list field that should be stored as a child table.
     */
    data class ListDef(
        val fieldName: String,
        val childTableName: String,
        val elementColumns: List<ColumnDef>?,  // null for primitive lists
        val isPrimitiveList: Boolean,
        val jsonPath: List<String>             // path to the field in parent JSON
    )

    /**
     * Complete schema for one @Serializable class.
     */
    data class TableSchema(
        val tableName: String,
        val columns: List<ColumnDef>,
        val lists: List<ListDef>,
        val createTableSqls: List<String>,     // parent + child DDL
        val insertSql: String,
        val selectJsonSql: String,
        val columnNames: Set<String>,
        val indexSqls: List<String> = emptyList()
    )

    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Cached per table name only. The first serializer seen for a name fixes that table's schema,
     * and later calls with another serializer get the cached one back.
     */
    private val schemaCache = mutableMapOf<String, TableSchema>()

    const val TENANT_COLUMN = "appId"

    // Common fields that benefit from an index
    private val INDEXED_COLUMNS = setOf("appId", "businessId", "userId", "conversationId")

    fun getSchema(tableName: String, serializer: KSerializer<*>): TableSchema {
        // The schema is built once per table name, so repeated lookups reuse the same DDL and SQL
        // strings.
        return schemaCache.getOrPut(tableName) {
            buildSchema(tableName, serializer)
        }
    }

    private fun buildSchema(tableName: String, serializer: KSerializer<*>): TableSchema {
        val columns = mutableListOf<ColumnDef>()
        val lists = mutableListOf<ListDef>()

        collectFields(serializer.descriptor, "", emptyList(), columns, lists, tableName)

        // Ensure appId column always exists
        if (columns.none { it.columnName == TENANT_COLUMN }) {
            // The path is the top-level "appId" key. A document without that key stores NULL here
            // rather than failing.
            columns.add(ColumnDef(TENANT_COLUMN, "TEXT", listOf(TENANT_COLUMN)))
        }

        // Parent table DDL
        val createSqls = mutableListOf<String>()
        // Keyed by doc_id, so INSERT OR REPLACE overwrites the whole row of a document that is
        // saved again.
        val parentColDefs = mutableListOf("doc_id TEXT NOT NULL PRIMARY KEY")
        columns.forEach { parentColDefs.add("\"${it.columnName}\" ${it.sqlType}") }
        createSqls.add("CREATE TABLE IF NOT EXISTS \"$tableName\" (${parentColDefs.joinToString(", ")})")

        // Child table DDL for each list field
        for (listDef in lists) {
            if (listDef.isPrimitiveList) {
                createSqls.add(
                    "CREATE TABLE IF NOT EXISTS \"${listDef.childTableName}\" (" +
                    "parent_id TEXT NOT NULL, idx INTEGER NOT NULL, value TEXT, " +
                    "PRIMARY KEY (parent_id, idx))"
                )
            } else {
                val childCols = mutableListOf("parent_id TEXT NOT NULL", "idx INTEGER NOT NULL")
                listDef.elementColumns?.forEach { childCols.add("\"${it.columnName}\" ${it.sqlType}") }
                childCols.add("PRIMARY KEY (parent_id, idx)")
                createSqls.add("CREATE TABLE IF NOT EXISTS \"${listDef.childTableName}\" (${childCols.joinToString(", ")})")
            }
        }

        // Pre-built SQL statements
        val insertCols = listOf("doc_id") + columns.map { "\"${it.columnName}\"" }
        val placeholders = insertCols.joinToString(", ") { "?" }
        // Placeholders are doc_id plus one per column, in schema.columns order. extractValues
        // returns values in that same order, so callers bind doc_id first and then those values.
        val insertSql = "INSERT OR REPLACE INTO \"$tableName\" (${insertCols.joinToString(", ")}) VALUES ($placeholders)"

        // SELECT to reconstruct JSON from columns
        val selectJsonSql = buildSelectJsonSql(tableName, serializer.descriptor)

        // Indexes for common query columns
        val indexSqls = columns
            .filter { it.columnName in INDEXED_COLUMNS }
            .map { col ->
                "CREATE INDEX IF NOT EXISTS \"idx_${tableName}_${col.columnName}\" ON \"$tableName\" (\"${col.columnName}\")"
            }

        // Only parent-table column names are kept, so WHERE builders cannot resolve child-table
        // fields.
        val columnNames = columns.map { it.columnName }.toSet()

        return TableSchema(tableName, columns, lists, createSqls, insertSql, selectJsonSql, columnNames, indexSqls)
    }

    /**
     * Recursively collect all columns and list fields from a class descriptor.
     * @param jsonPathPrefix accumulates the JSON path for nesting (e.g. ["shipping"] for a shipping object)
     */
    private fun collectFields(
        descriptor: SerialDescriptor,
        prefix: String,
        jsonPathPrefix: List<String>,
        columns: MutableList<ColumnDef>,
        lists: MutableList<ListDef>,
        tableName: String
    ) {
        for (i in 0 until descriptor.elementsCount) {
            val fieldName = descriptor.getElementName(i)
            val fieldDesc = descriptor.getElementDescriptor(i)
            // Nested fields are flattened with "__". For example, shipping.city becomes column
            // "shipping__city" with path ["shipping", "city"].
            val colName = if (prefix.isEmpty()) fieldName else "${prefix}__${fieldName}"
            val jsonPath = jsonPathPrefix + fieldName

            when {
                // ── Primitives ──
                fieldDesc.kind == PrimitiveKind.STRING -> {
                    columns.add(ColumnDef(colName, "TEXT", jsonPath))
                }
                fieldDesc.kind == PrimitiveKind.INT || fieldDesc.kind == PrimitiveKind.LONG || fieldDesc.kind == PrimitiveKind.BOOLEAN || fieldDesc.kind == PrimitiveKind.SHORT || fieldDesc.kind == PrimitiveKind.BYTE -> {
                    columns.add(ColumnDef(colName, "INTEGER", jsonPath))
                }
                fieldDesc.kind == PrimitiveKind.FLOAT || fieldDesc.kind == PrimitiveKind.DOUBLE -> {
                    columns.add(ColumnDef(colName, "REAL", jsonPath))
                }
                fieldDesc.kind == SerialKind.ENUM -> {
                    columns.add(ColumnDef(colName, "TEXT", jsonPath))
                }

                // ── Nested objects ──
                fieldDesc.kind == StructureKind.CLASS -> {
                    // Recurse into nested fields with "__" prefix
                    collectFields(fieldDesc, colName, jsonPath, columns, lists, tableName)
                }

                // ── Lists ──
                fieldDesc.kind == StructureKind.LIST -> {
                    // For a LIST descriptor, element 0 is the element type.
                    val elementDesc = fieldDesc.getElementDescriptor(0)
                    // For example, table "orders" with field shipping.tags gives child table
                    // "orders__shipping__tags".
                    val childTableName = "${tableName}__${colName}"
                    // Primitive and enum elements share one TEXT value column, whatever their
                    // element type.
                    if (elementDesc.kind is PrimitiveKind || elementDesc.kind == SerialKind.ENUM) {
                        lists.add(ListDef(colName, childTableName, null, true, jsonPath))
                    } else if (elementDesc.kind == StructureKind.CLASS) {
                        // List of objects → child table with columns from element fields
                        val elementColumns = mutableListOf<ColumnDef>()
                        val nestedLists = mutableListOf<ListDef>()
                        // Element fields start with an empty prefix under the child table name.
                        // The lists found inside elements go into nestedLists and are not kept, so
                        // list fields within list elements get no child table.
                        collectFields(elementDesc, "", emptyList(), elementColumns, nestedLists, childTableName)
                        lists.add(ListDef(colName, childTableName, elementColumns, false, jsonPath))
                    }
                    // Nested lists (List<List<T>>) — not supported
                }

                // ── Maps, Sets, etc. — skip ──
            }
        }
    }

    /**
     * Build SELECT that reconstructs nested JSON from flat columns.
     * Uses json_object() to nest columns with __ back into objects.
     */
    private fun buildSelectJsonSql(tableName: String, descriptor: SerialDescriptor): String {
        val jsonObjExpr = buildJsonObjectExpr(descriptor, "")
        return "SELECT $jsonObjExpr FROM \"$tableName\""
    }

    /**
     * Recursively build json_object() expressions for nested structures.
     * e.g. json_object('title', "title", 'shipping', json_object('city', "shipping__city"))
     */
    private fun buildJsonObjectExpr(descriptor: SerialDescriptor, prefix: String): String {
        val pairs = mutableListOf<String>()
        for (i in 0 until descriptor.elementsCount) {
            val fieldName = descriptor.getElementName(i)
            val fieldDesc = descriptor.getElementDescriptor(i)
            val colName = if (prefix.isEmpty()) fieldName else "${prefix}__${fieldName}"

            when {
                fieldDesc.kind == PrimitiveKind.STRING ||
                fieldDesc.kind == SerialKind.ENUM -> {
                    pairs.add("'$fieldName', \"$colName\"")
                }
                fieldDesc.kind == PrimitiveKind.INT || fieldDesc.kind == PrimitiveKind.LONG || fieldDesc.kind == PrimitiveKind.BOOLEAN || fieldDesc.kind == PrimitiveKind.SHORT || fieldDesc.kind == PrimitiveKind.BYTE ||
                fieldDesc.kind == PrimitiveKind.FLOAT || fieldDesc.kind == PrimitiveKind.DOUBLE -> {
                    pairs.add("'$fieldName', \"$colName\"")
                }
                fieldDesc.kind == StructureKind.CLASS -> {
                    val nestedExpr = buildJsonObjectExpr(fieldDesc, colName)
                    pairs.add("'$fieldName', $nestedExpr")
                }
                fieldDesc.kind == StructureKind.LIST -> {
                    // List fields are reconstructed separately from child tables
                    pairs.add("'$fieldName', json('[]')")
                }
            }
        }
        // A nested class always comes back as an object, with null members when its columns are
        // NULL, never as null itself.
        return "json_object(${pairs.joinToString(", ")})"
    }

    /**
     * Extract nested column values from a JSON document string.
     * Navigates jsonPath to extract deeply nested values.
     */
    fun extractValues(schema: TableSchema, docJson: String): List<String?> {
        // Non-object JSON such as an array also throws here, so it nulls all columns as well.
        val obj = try { json.parseToJsonElement(docJson).jsonObject } catch (e: Exception) {
            // Log the parse failure so a row with all columns nulled leaves a trace
            SeldaroLogger.w("SchemaGenerator", "extractValues: malformed JSON for '${schema.tableName}', columns nulled: ${e.message}")
            // The list keeps the column count so the bound parameters still match insertSql.
            return schema.columns.map { null }
        }
        return schema.columns.map { col ->
            extractNestedValue(obj, col.jsonPath)
        }
    }

    /**
     * Extract list field values from a JSON document.
     * Returns Map<ListDef, List<List<String?>>> — each list has rows of values.
     */
    fun extractListValues(schema: TableSchema, docId: String, docJson: String): Map<ListDef, List<List<String?>>> {
        // Malformed JSON gives no list rows at all.
        val obj = try { json.parseToJsonElement(docJson).jsonObject } catch (e: Exception) { return emptyMap() }
        val result = mutableMapOf<ListDef, List<List<String?>>>()

        for (listDef in schema.lists) {
            // A missing path or non-array value leaves the list out of the result. An empty array
            // gives an entry with no rows, so both cases can be told apart.
            val array = navigateToArray(obj, listDef.jsonPath) ?: continue

            if (listDef.isPrimitiveList) {
                result[listDef] = array.mapIndexed { idx, elem ->
                    val value = if (elem is JsonNull) null else if (elem is JsonPrimitive) elem.content else elem.toString()
                    // Rows are [parent_id, idx, value], matching childInsertSql's column order.
                    listOf(docId, idx.toString(), value)
                }
            } else if (listDef.elementColumns != null) {
                result[listDef] = array.mapIndexed { idx, elem ->
                    val elemObj = elem as? JsonObject ?: return@mapIndexed listOf(docId, idx.toString()) + listDef.elementColumns.map { null }
                    listOf(docId, idx.toString()) + listDef.elementColumns.map { col ->
                        extractNestedValue(elemObj, col.jsonPath)
                    }
                }
            }
        }
        return result
    }

    /** Navigate a JsonObject by path to find a JsonArray */
    private fun navigateToArray(obj: JsonObject, path: List<String>): JsonArray? {
        var current: JsonElement = obj
        for (key in path) {
            // A JsonNull or scalar in the middle of the path ends the walk with null.
            val next = (current as? JsonObject)?.get(key) ?: return null
            current = next
        }
        return current as? JsonArray
    }

    /** Navigate a nested JsonObject by path and return the value as String? */
    private fun extractNestedValue(obj: JsonObject, path: List<String>): String? {
        var current: JsonElement = obj
        for (key in path) {
            if (current !is JsonObject) return null
            current = current[key] ?: return null
        }
        // Only scalars yield text. Strings come back without quotes and numbers and booleans as
        // their literal text. Objects, arrays and JSON null give null.
        return (current as? JsonPrimitive)?.let {
            if (it is JsonNull) null else it.content
        }
    }

    /** Generate child table INSERT SQL for a list */
    fun childInsertSql(listDef: ListDef): String {
        if (listDef.isPrimitiveList) {
            // Rows replace by (parent_id, idx). A shorter new list leaves old higher-idx rows
            // behind unless childDeleteSql runs first for that parent.
            return "INSERT OR REPLACE INTO \"${listDef.childTableName}\" (parent_id, idx, value) VALUES (?, ?, ?)"
        }
        val cols = listOf("parent_id", "idx") + (listDef.elementColumns?.map { "\"${it.columnName}\"" } ?: emptyList())
        val placeholders = cols.joinToString(", ") { "?" }
        return "INSERT OR REPLACE INTO \"${listDef.childTableName}\" (${cols.joinToString(", ")}) VALUES ($placeholders)"
    }

    /** Generate child table DELETE SQL */
    fun childDeleteSql(listDef: ListDef): String =
        "DELETE FROM \"${listDef.childTableName}\" WHERE parent_id = ?"

    /** Generate child table SELECT SQL */
    fun childSelectSql(listDef: ListDef): String {
        if (listDef.isPrimitiveList) {
            return "SELECT parent_id, value FROM \"${listDef.childTableName}\" WHERE parent_id = ? ORDER BY idx"
        }
        val cols = (listDef.elementColumns?.map { "\"${it.columnName}\"" } ?: emptyList())
        val allCols = listOf("parent_id") + cols
        return "SELECT ${allCols.joinToString(", ")} FROM \"${listDef.childTableName}\" WHERE parent_id = ? ORDER BY idx"
    }

    /** Generate child table SELECT SQL over all parents */
    fun childSelectAllSql(listDef: ListDef): String {
        if (listDef.isPrimitiveList) {
            // Sorting by parent_id then idx keeps each parent's rows together and in list order.
            return "SELECT parent_id, value FROM \"${listDef.childTableName}\" ORDER BY parent_id, idx"
        }
        val cols = (listDef.elementColumns?.map { "\"${it.columnName}\"" } ?: emptyList())
        val allCols = listOf("parent_id") + cols
        return "SELECT ${allCols.joinToString(", ")} FROM \"${listDef.childTableName}\" ORDER BY parent_id, idx"
    }

    /**
     * Build json_object() SQL for a child table row.
     * Used to reconstruct List<Object> from child table columns.
     */
    fun childSelectJsonSql(listDef: ListDef): String {
        if (listDef.isPrimitiveList) {
            return "SELECT json_quote(value) FROM \"${listDef.childTableName}\" WHERE parent_id = ? ORDER BY idx"
        }
        val cols = listDef.elementColumns ?: return "SELECT '{}' FROM \"${listDef.childTableName}\" WHERE parent_id = ? ORDER BY idx"
        // Keys are column names, so nested element fields come out flat, e.g. 'shipping__city',
        // not as nested objects.
        val pairs = cols.joinToString(", ") { "'${it.columnName}', \"${it.columnName}\"" }
        return "SELECT json_object($pairs) FROM \"${listDef.childTableName}\" WHERE parent_id = ? ORDER BY idx"
    }

    /** Generate doc_id-only SELECT */
    fun selectDocIdSql(tableName: String): String =
        "SELECT doc_id FROM \"$tableName\""

    /**
     * Build JSON for a child row using the list element column schema.
     * Handles nested paths: "shipping__city" → {"shipping": {"city": "..."}}
     */
    fun buildListElementJson(listDef: ListDef, values: List<String?>): String {
        if (listDef.isPrimitiveList) {
            val v = values.firstOrNull()
            // Every primitive element is rendered as a JSON string. For example, a stored 5
            // becomes "5". No values gives null.
            return if (v == null) "null" else "\"${escapeJsonString(v)}\""
        }
        val cols = listDef.elementColumns ?: return "{}"
        return buildJsonFromColumns(cols, values)
    }

    /**
     * Build a JSON object string from column definitions and values.
     * Nests fields that share a common first path segment.
     */
    private fun buildJsonFromColumns(columns: List<ColumnDef>, values: List<String?>): String {
        // Mismatched lengths cannot be paired column-to-value, so an empty object is returned.
        if (columns.size != values.size) return "{}"
        val topLevel = mutableListOf<Pair<String, String>>() // key → JSON value
        val nested = mutableMapOf<String, MutableList<Pair<ColumnDef, String?>>>() // first segment → fields

        for (i in columns.indices) {
            val col = columns[i]
            val value = values[i]
            val path = col.jsonPath
            if (path.size == 1) {
                val jsonValue = when {
                    value == null -> "null"
                    // TEXT columns are quoted and escaped. INTEGER and REAL values go in unquoted,
                    // so they must already be valid JSON literals.
                    col.sqlType == "TEXT" -> "\"${escapeJsonString(value)}\""
                    else -> value
                }
                topLevel.add(path[0] to jsonValue)
            } else {
                // Columns are grouped by first segment, and the rest of the path recurses. For
                // example, ["shipping", "city"] goes under "shipping" as ["city"].
                nested.getOrPut(path[0]) { mutableListOf() }
                    .add(ColumnDef(col.columnName, col.sqlType, path.drop(1)) to value)
            }
        }

        val parts = mutableListOf<String>()
        topLevel.forEach { (key, jsonVal) -> parts.add("\"$key\":$jsonVal") }
        // Nested objects are written after all top-level keys, so key order can differ from the
        // class's field order.
        nested.forEach { (key, children) ->
            val childCols = children.map { it.first }
            val childVals = children.map { it.second }
            val nestedJson = buildJsonFromColumns(childCols, childVals)
            parts.add("\"$key\":$nestedJson")
        }
        return "{${parts.joinToString(",")}}"
    }

    /**
     * Merge list JSON arrays back into a parent JSON document.
     */
    fun mergeListsIntoJson(parentJson: String, listJsons: Map<String, String>): String {
        if (listJsons.isEmpty()) return parentJson
        // An unparseable parent is returned unchanged, without its lists.
        val obj = try { json.parseToJsonElement(parentJson).jsonObject.toMutableMap() } catch (e: Exception) { return parentJson }
        for ((fieldName, listJson) in listJsons) {
            // Keys are list column names. For example, "shipping__tags" splits into the path
            // ["shipping", "tags"].
            val path = fieldName.split("__")
            setNestedJsonArray(obj, path, listJson)
        }
        return JsonObject(obj).toString()
    }

    private fun setNestedJsonArray(obj: MutableMap<String, JsonElement>, path: List<String>, arrayJson: String) {
        if (path.size == 1) {
            // An unparseable list JSON becomes an empty array rather than dropping the field.
            val element = try { json.parseToJsonElement(arrayJson) } catch (e: Exception) { JsonArray(emptyList()) }
            obj[path[0]] = element
        } else {
            val child = obj[path[0]]
            // If the intermediate key is missing or is not an object, nothing is written for this
            // list.
            if (child is JsonObject) {
                val childMap = child.toMutableMap()
                setNestedJsonArray(childMap, path.drop(1), arrayJson)
                // JsonObject is read-only, so the edited copy is wrapped back in and stored in its
                // parent.
                obj[path[0]] = JsonObject(childMap)
            }
        }
    }

    // ── AND / OR query builders ──

    /** Build AND WHERE clause from query map.
     *  Collection values produce IN(...) instead of exact equality. */
    fun buildAndWhere(query: Map<String, Any?>, schema: TableSchema): Pair<String, List<String>> {
        val conditions = mutableListOf<String>()
        val params = mutableListOf<String>()
        for ((key, rawValue) in query) {
            // A null value drops the key from the filter entirely. It does not become IS NULL.
            if (rawValue == null) continue
            val colName = resolveColumn(key, schema.columnNames)
                ?: return "1=0" to emptyList()
            when (rawValue) {
                is Collection<*> -> {
                    val nonNull = rawValue.filterNotNull()
                    // Null items in the collection add an IS NULL alternative next to the IN list.
                    val hasNull = rawValue.size != nonNull.size
                    val inClause = if (nonNull.isNotEmpty()) {
                        params.addAll(nonNull.map { it.toString() })
                        "\"$colName\" IN (${nonNull.joinToString(", ") { "?" }})"
                    } else null
                    // An empty collection gives 1=0, which matches no rows.
                    conditions.add(when {
                        inClause != null && hasNull -> "($inClause OR \"$colName\" IS NULL)"
                        inClause != null            -> inClause
                        hasNull                     -> "\"$colName\" IS NULL"
                        else                        -> "1=0"
                    })
                }
                else -> {
                    conditions.add("\"$colName\" = ?")
                    // Values are bound as text via toString(). For example, a Boolean binds as
                    // "true".
                    params.add(rawValue.toString())
                }
            }
        }
        // An empty query, or one whose values are all null, matches every row.
        return if (conditions.isEmpty()) "1=1" to emptyList()
        else conditions.joinToString(" AND ") to params
    }

    /** Build OR WHERE clause from query map; unknown keys are skipped. */
    fun buildOrWhere(query: Map<String, Any?>, schema: TableSchema): Pair<String, List<String>> {
        val conditions = mutableListOf<String>()
        val params = mutableListOf<String>()
        for ((key, value) in query) {
            if (value == null) continue
            // Unlike AND, unknown keys are ignored. If every key is unknown, the result is 1=1 and
            // every row matches.
            val colName = resolveColumn(key, schema.columnNames) ?: continue
            // Only equality is built here. Collections are not expanded into IN and are bound by
            // toString().
            conditions.add("\"$colName\" = ?")
            params.add(value.toString())
        }
        return if (conditions.isEmpty()) "1=1" to emptyList()
        else conditions.joinToString(" OR ") to params
    }

    /** Resolve a field name to a column name using multiple strategies:
     *  1. Exact match  2. snake→camel  3. camel→snake  4. case-insensitive  */
    private fun resolveColumn(key: String, columnNames: Set<String>): String? {
        // Direct match
        if (key in columnNames) return key
        // snake_case → camelCase
        val camel = key.replace(Regex("_([a-z])")) { it.groupValues[1].uppercase() }
        // For example, "user_id" resolves to column "userId".
        if (camel in columnNames) return camel
        // camelCase → snake_case
        val snake = key.replace(Regex("[A-Z]")) { "_" + it.value.lowercase() }
        // For example, "userId" resolves to column "user_id".
        if (snake in columnNames) return snake
        // Case-insensitive fallback with underscores removed from the key (e.g. room_Id matches roomid)
        val keyNormalized = key.replace("_", "").lowercase()
        // Column names are only lowercased, not stripped of underscores. So "room_Id" matches
        // "roomId" but not "room_id".
        return columnNames.find { it.lowercase() == keyNormalized }
    }

    /** Escape a raw string for embedding inside a JSON string value.
     *  Uses kotlinx serialization to handle all special characters including
     *  control characters (\u0000–\u001F, \t, \r). */
    internal fun escapeJsonString(s: String): String {
        // JsonPrimitive.toString() produces a properly escaped JSON string with outer quotes.
        // Strip the outer quotes since callers embed this inside their own quotes.
        val quoted = JsonPrimitive(s).toString()
        // The quotes are stripped only when both are present, and otherwise the text is returned
        // as produced.
        return if (quoted.length >= 2 && quoted.first() == '"' && quoted.last() == '"') {
            quoted.substring(1, quoted.length - 1)
        } else quoted
    }
}
