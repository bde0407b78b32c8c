/*
 * Gives a plugin its own storage. Files, cache, data, databases, named dirs and shared preferences
 * all resolve to per-plugin locations that PathManager derives from the plugin name. External dirs
 * come from PathManager's external instance under the same key. Database and preference calls
 * reach the base context with rewritten names, and unlike its parent class it reports the plugin's
 * own package name.
 */
package com.calbetra.agileplugin.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.calbetra.agileplugin.AgilePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import config.PathManager;

public class ThirdPluginContext extends PluginContext {
    public ThirdPluginContext(Context hostcontext, ClassLoader loader, AgilePlugin plugin) {
        super(hostcontext, loader, plugin);
    }

    @Override
    public String[] databaseList() {
        return getPathManager().getDatabaseDir(mAgilePlugin.getPluginName()).list();
    }

    @Override
    public boolean deleteDatabase(String name) {
        // The resolved absolute path is passed on, so the database removed is the one in the
        // plugin's directory.
        return super.deleteDatabase(getDatabasePath(name).getAbsolutePath());
    }

    @Override
    public File getDatabasePath(String name) {
        // A bare name like "a.db" maps into the plugin's database dir; "/x/a.db" is used
        // unchanged.
        if (!name.contains(File.separator)) {
            return new File(getPathManager().getDatabaseDir(mAgilePlugin.getPluginName()), name);
        }
        return new File(name);
    }

    @Override
    public File getFilesDir() {
        return getPathManager().getFilesDir(mAgilePlugin.getPluginName());
    }

    @Override
    public File getCacheDir() {
        return getPathManager().getCacheDir(mAgilePlugin.getPluginName());
    }

    @Override
    public File getDataDir() {
        return getPathManager().getDataDir(mAgilePlugin.getPluginName());
    }

    @Override
    public File getDir(String name, int mode) {
        // mode is ignored; only the plugin name and dir name pick the directory.
        return getPathManager().getDir(mAgilePlugin.getPluginName(), name);
    }

    @Override
    public boolean deleteSharedPreferences(String name) {
        // getSharedPrefsFile turns the name into a plugin-specific preference name, so plugins
        // sharing a name do not collide.
        return super.deleteSharedPreferences(getPathManager().getSharedPrefsFile(name, mAgilePlugin.getPluginName()));
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(getPathManager().getSharedPrefsFile(name, mAgilePlugin.getPluginName()), mode);
    }

    @Override
    public File[] getExternalCacheDirs() {
        // Only one entry, the plugin's external cache dir, is ever returned.
        return new File[]{getExternalCacheDir()};
    }

    @Override
    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return super.moveDatabaseFrom(sourceContext, getDatabasePath(name).getAbsolutePath());
    }

    @Override
    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        return super.moveSharedPreferencesFrom(sourceContext,
                getPathManager().getSharedPrefsFile(name, mAgilePlugin.getPluginName()));
    }


    @Override
    public FileInputStream openFileInput(String name)
            throws FileNotFoundException {
        // The name is resolved against the plugin files dir; a name with separators reaches a
        // subpath.
        return new FileInputStream(new File(getFilesDir(), name));
    }


    @Override
    public FileOutputStream openFileOutput(String name, int mode)
            throws FileNotFoundException {
        // MODE_APPEND appends to an existing file; otherwise the stream truncates.
        return new FileOutputStream(new File(getFilesDir(), name), (mode & Context.MODE_APPEND) != 0);
    }

    @Override
    public File getFileStreamPath(String name) {
        return new File(getFilesDir(), name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return super.openOrCreateDatabase(
                getDatabasePath(name).getAbsolutePath(),
                mode, factory, errorHandler);
    }

    @Override
    public boolean deleteFile(String name) {
        File file = new File(getFilesDir(), name);
        // Returns false when the file is missing or cannot be removed.
        return file.delete();
    }


    @Override
    public File getExternalFilesDir(String type) {

        // A null or empty type yields the plugin's external files root; any other type gets a
        // type-specific dir.
        if (type == null || "".equals(type)) {
            return PathManager.getExternalInstance(this.mBaseContext).getFilesDir(mAgilePlugin.getPluginName());
        } else {
            return PathManager.getExternalInstance(this.mBaseContext).getExternalFilesDirForPlugin(mAgilePlugin.getPluginName(), type);
        }
    }

    @Override
    public File getExternalCacheDir() {
        return PathManager.getExternalInstance(this.mBaseContext).getCacheDir(mAgilePlugin.getPluginName());
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        return new File[]{getExternalFilesDir(type)};
    }

    @Override
    public File[] getExternalMediaDirs() {
        return new File[]{PathManager.getExternalInstance(this.mBaseContext).getExternalMediaDir(mAgilePlugin.getPluginName())};
    }

    @Override
    public String getPackageName() {
        // Plugin code sees its own package name rather than the host's.
        return mAgilePlugin.getPackageInfo().packageName;
    }
}
