/*
 * Gives serialized access to the asset table through the sqllin DSL. Every method takes the same
 * lock and runs its statement inside the lazily created database's scope. When that database is
 * null, the method does nothing, or returns null or 0. Queries assign their SelectStatement inside
 * the invoke block but read its results only after the block returns. Rows are addressed by their
 * fileIdMd5 column, except for the scene-wide update.
 */
package com.jaltenia.remas.cache.disk.db

import com.ctrip.sqllin.dsl.Database
import com.ctrip.sqllin.dsl.serializers.CalcSerializer
import com.ctrip.sqllin.dsl.sql.clause.COLUMN
import com.ctrip.sqllin.dsl.sql.clause.COUNT
import com.ctrip.sqllin.dsl.sql.clause.ClauseElement
import com.ctrip.sqllin.dsl.sql.clause.EQ
import com.ctrip.sqllin.dsl.sql.clause.GROUP_BY
import com.ctrip.sqllin.dsl.sql.clause.ORDER_BY
import com.ctrip.sqllin.dsl.sql.clause.OrderByWay
import com.ctrip.sqllin.dsl.sql.clause.SET
import com.ctrip.sqllin.dsl.sql.clause.SUM
import com.ctrip.sqllin.dsl.sql.clause.WHERE
import com.ctrip.sqllin.dsl.sql.clause.countWild
import com.ctrip.sqllin.dsl.sql.clause.sum
import com.ctrip.sqllin.dsl.sql.statement.SelectStatement
import kotlinx.serialization.serializer

internal object AssetDao {

    /**
     * Lets only one thread at a time run statements or read their results, so one call's statement
     * variable is never read while another call's scope is running.
     */
    private val lock = Any()
    /**
     * Built on first use by dbInitializer; a null result turns every method below into a no-op.
     */
    private val db: Database? by lazy(dbInitializer)

    fun queryAsset(fileIdMd5: String): Asset? {
        synchronized(lock) {
            var data: SelectStatement<Asset>? = null
            db?.invoke {
                data = AssetTable.select(
                    AssetTable.kSerializer(),
                    WHERE(AssetTable.fileIdMd5() EQ fileIdMd5),
                    false
                )
            }
            // Returns the first row matching the key, or null when there is no match or no
            // database.
            return data?.results?.firstOrNull()
        }
    }

    /**
     * Sorts the whole table by any column element and returns all rows; the result is null only
     * when no statement was built.
     */
    fun queryAssetOrderBy(column: ClauseElement, ascending: Boolean): List<Asset>? {
        synchronized(lock) {
            var data: SelectStatement<Asset>? = null
            db?.invoke {
                transaction {
                    data = AssetTable.select(
                        AssetTable.kSerializer(),
                        ORDER_BY(
                            column to if (ascending) OrderByWay.ASC else OrderByWay.DESC
                        ),
                        false
                    )
                }
            }

            return data?.results
        }
    }

    fun insertAsset(asset: Asset) {
        synchronized(lock) {
            db?.invoke {
                AssetTable INSERT asset
            }
        }
    }

    fun deleteAsset(fileIdMd5: String) {
        synchronized(lock) {
            db?.invoke {
                AssetTable DELETE WHERE(AssetTable.fileIdMd5() EQ fileIdMd5)
            }
        }
    }

    /**
     * Counts non-null fileIdMd5 values; for example, three stored rows yield results [3], which
     * becomes 3L.
     */
    fun count(): Long {
        synchronized(lock) {
            var data: SelectStatement<*>? = null
            db?.invoke {
                val clause = COUNT(AssetTable.fileIdMd5())
                data = AssetTable.select(CalcSerializer(clause.way), clause)
            }
            val results = data?.results
            // The aggregate comes back as a single untyped value, so it is cast to Number before
            // widening to Long.
            return if (results.isNullOrEmpty()) 0L else (results[0] as Number).toLong()
        }
    }

    // Total size of all stored assets; 0 when the query fails.
    fun size(): Long {
        synchronized(lock) {
            return runCatching {
                var data: SelectStatement<*>? = null
                db?.invoke {
                    val clause = SUM(AssetTable.size())
                    data = AssetTable.select(CalcSerializer(clause.way), clause)
                }
                val results = data?.results
                // An empty result list also yields 0, the same as a caught exception.
                if (results.isNullOrEmpty()) 0L else (results[0] as Number).toLong()
            }.getOrNull() ?: 0L
        }
    }

    /**
     * Overwrites only state, expireTime, scene and extra (eTag, longUnused) of the row with this
     * fileIdMd5 and leaves other columns alone; if no row matches, nothing is inserted.
     */
    fun updateAsset(asset: Asset) {
        synchronized(lock) {
            db?.invoke {
                AssetTable UPDATE SET<Asset> {
                    with(AssetTable) {
                        setState(asset.state)
                        setExpireTime(asset.expireTime)
                        setScene(asset.scene)
                        setExtra(asset.extra)
                    }
                } WHERE (AssetTable.fileIdMd5() EQ asset.key)
            }
        }
    }

    fun updateAssetState(asset: Asset) {
        synchronized(lock) {
            db?.invoke {
                AssetTable UPDATE SET<Asset> {
                    with(AssetTable) {
                        setState(asset.state)
                    }
                } WHERE (AssetTable.fileIdMd5() EQ asset.key)
            }
        }
    }

    /**
     * Unlike the overload above, the state written comes from newState rather than from the asset
     * itself.
     */
    fun updateAssetState(asset: Asset, newState: Int) {
        synchronized(lock) {
            db?.invoke {
                AssetTable UPDATE SET<Asset> {
                    with(AssetTable) {
                        setState(newState)
                    }
                } WHERE (AssetTable.fileIdMd5() EQ asset.key)
            }
        }
    }

    fun updateAssetLastAccessTime(asset: Asset) {
        synchronized(lock) {
            db?.invoke {
                AssetTable UPDATE SET<Asset> {
                    with(AssetTable) {
                        // A missing last-access time is stored as 0.
                        setLastAccessTime(asset.accessTime ?: 0L)
                    }
                } WHERE (AssetTable.fileIdMd5() EQ asset.key)
            }
        }
    }

    // Per-scene totals: scene, summed size as "sum" and row count as "count".
    fun statisticGroupByScene(): List<SceneStatistic>? {
        synchronized(lock) {
            // Any exception during the grouped query yields null instead of propagating to the
            // caller.
            return runCatching {
                var data: SelectStatement<SceneStatistic>? = null
                db?.invoke {
                    // The aliases name the aggregate columns so that each result row can be
                    // decoded as SceneStatistic.
                    val clause = COLUMN(
                        AssetTable.scene(),
                        AssetTable.sum(AssetTable.size(), "sum"),
                        AssetTable.countWild("count")
                    )
                    // One row per distinct scene; for example, two rows of scene A with sizes 10
                    // and 20 give (A, 30, 2).
                    data = AssetTable.select(serializer<SceneStatistic>(), clause)
                        .GROUP_BY(AssetTable.scene())
                }
                data?.results
            }.getOrNull()
        }
    }

    // Sets the state of every asset of the given scene to 403.
    fun updateAssetExpireByScene(scene: String) {
        synchronized(lock) {
            // Applies to every row of the scene, whatever its current state.
            db?.invoke {
                AssetTable UPDATE SET<Asset> {
                    with(AssetTable) {
                        setState(403)
                    }
                } WHERE (AssetTable.scene() EQ scene)
            }
        }
    }
}
