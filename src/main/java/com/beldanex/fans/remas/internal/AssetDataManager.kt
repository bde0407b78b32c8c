/*
 * Holds process-wide, lazily built data-access objects that all share one RemasDBOpenHelper. The
 * first call to getAssetStorage or getDependenceDao builds the helper, with write-ahead logging
 * set from the remas_db_wal_enable switch, and then that DAO. Later calls reuse the same instances.
 */
package com.beldanex.fans.remas.internal

import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.gltf.DependentResourceDaoImpl
import com.beldanex.fans.util.ConfigUtil

class AssetDataManager {

    companion object {

        /**
         * SYNCHRONIZED lazy makes concurrent first callers wait, so only one helper is ever
         * created.
         */
        private val openHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RemasDBOpenHelper(AppContextHolder.getBaseContext()).apply {
                // Write-ahead logging is set here, before either DAO can touch the helper.
                setWriteAheadLoggingEnabled(ConfigUtil.getConfig("remas_db_wal_enable", "false") == "true")
            }
        }

        private val assetDaoInstance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AssetDao2(getOrmLiteSqliteOpenHelper())
        }

        private val dependenceDao by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DependentResourceDaoImpl(getOrmLiteSqliteOpenHelper())
        }

        /**
         * Callers see the asset DAO only as AssetStorage, not as AssetDao2.
         */
        fun getAssetStorage(): AssetStorage {
            return getAssetDao()
        }

        private fun getAssetDao(): AssetDao2 {
            return assetDaoInstance
        }

        internal fun getDependenceDao(): DependentResourceDaoImpl {
            return dependenceDao
        }

        private fun getOrmLiteSqliteOpenHelper(): RemasDBOpenHelper {
            return openHelper
        }

    }

}
