// Stand-in for the SQLlin fork's clause DSL: columns, conditions (EQ, NIN), WHERE, ORDER_BY,
// GROUP_BY, SET and the aggregate columns (COUNT, SUM, sum/countWild with an alias).
package com.ctrip.sqllin.dsl.sql.clause

import com.ctrip.sqllin.dsl.sql.Table
import com.ctrip.sqllin.dsl.sql.statement.SelectStatement

open class ClauseElement(val sql: String)

class ClauseString(valueName: String, val table: Table<*>, val isFunction: Boolean) : ClauseElement(valueName)

class SelectCondition(val sql: String, val args: List<Any?>)

infix fun ClauseElement.EQ(value: String?): SelectCondition =
    if (value == null) SelectCondition("$sql IS NULL", emptyList()) else SelectCondition("$sql = ?", listOf(value))

infix fun ClauseElement.NIN(values: Iterable<String>): SelectCondition =
    values.toList().let { SelectCondition("$sql NOT IN (${it.joinToString(",") { "?" }})", it) }

/** What a select adds to "SELECT cols FROM table": its columns, its WHERE part and its ORDER BY part. */
interface SelectClause {
    val columns: String? get() = null
    val tail: String get() = ""
    val orderTail: String get() = ""
    val args: List<Any?> get() = emptyList()
}

class WhereClause(condition: SelectCondition) : SelectClause {
    override val tail = " WHERE ${condition.sql}"
    override val args = condition.args
}

fun WHERE(condition: SelectCondition) = WhereClause(condition)

enum class OrderByWay { ASC, DESC }

/**
 * A select takes only one clause here, so an ORDER BY cannot follow a WHERE. SQLlin itself chains
 * WHERE, GROUP BY and ORDER BY on one statement.
 */
class OrderByClause(elements: List<Pair<ClauseElement, OrderByWay>>) : SelectClause {
    override val orderTail = " ORDER BY " + elements.joinToString(",") { "${it.first.sql} ${it.second}" }
}

fun ORDER_BY(vararg elements: Pair<ClauseElement, OrderByWay>) = OrderByClause(elements.toList())

class CalcClause(val way: String, element: ClauseElement) : SelectClause {
    override val columns = "$way(${element.sql})"
}

fun COUNT(element: ClauseElement) = CalcClause("COUNT", element)

fun SUM(element: ClauseElement) = CalcClause("SUM", element)

class ColumnClause(elements: List<ClauseElement>) : SelectClause {
    override val columns = elements.joinToString(",") { it.sql }
}

fun COLUMN(vararg elements: ClauseElement) = ColumnClause(elements.toList())

fun Table<*>.sum(element: ClauseElement, alias: String) = ClauseElement("SUM(${element.sql}) AS $alias")

fun Table<*>.countWild(alias: String) = ClauseElement("COUNT(*) AS $alias")

fun <T> SelectStatement<T>.GROUP_BY(vararg elements: ClauseElement): SelectStatement<T> =
    copy(groupBy = " GROUP BY " + elements.joinToString(",") { it.sql })

class SetClause<T> {
    val values = LinkedHashMap<String, Any?>()

    fun appendValue(column: String, value: Any?) {
        values[column] = value
    }
}

fun <T> SET(block: SetClause<T>.() -> Unit): SetClause<T> = SetClause<T>().apply(block)
