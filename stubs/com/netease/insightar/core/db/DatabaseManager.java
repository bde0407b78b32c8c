// Stand-in for the InsightAR SDK's database of stored events. No database is kept here: there are
// no tables to clear and no sticker dao.
package com.netease.insightar.core.db;

import com.netease.insightar.core.db.dao.StickerDao;

public final class DatabaseManager {
    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public void clearTables() {
    }

    public void resetTables() {
    }

    public StickerDao getStickerDao() {
        return null;
    }
}
