/*
 * Loads a plugin's classes from its dex path. The framework's boot loader is searched first, then
 * the dex itself, and only after both fail does the lookup fall back to the host-side parent
 * loader given to the constructor. loadOwnClass gives the same lookup without that fallback, so
 * callers can tell whether a class really belongs to the plugin.
 */
package com.calbetra.agileplugin.runtime;

import dalvik.system.DexClassLoader;

import logging.Logger;

public class PluginClassLoader extends DexClassLoader {
    private String mDexPath;
    private String mSoLibPath;
    private ClassLoader mParentClassLoader;


    public PluginClassLoader(String dexPath, String optimizedDirectory,
                             String librarySearchPath, final ClassLoader parentClassLoader) {
        // Object's own loader is given as the delegation parent instead of parentClassLoader, so
        // host classes cannot shadow classes in the plugin dex.
        super(dexPath, optimizedDirectory, librarySearchPath, Object.class.getClassLoader());
        mParentClassLoader = parentClassLoader;
        mDexPath = dexPath;
        mSoLibPath = librarySearchPath;
        Logger.log("PluginClassLoader, mDexPath:" + mDexPath + ", mSoLibPath:" + mSoLibPath +
                ", mParentClassLoader:" + mParentClassLoader);
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        Class r;
        try {
            r = super.loadClass(name);
        } catch (ClassNotFoundException e) {
            // A miss here throws ClassNotFoundException to the caller, and a null parent loader
            // throws NullPointerException.
            r = mParentClassLoader.loadClass(name);
        }
        return r;
    }

    public ClassLoader asClassLoader(){
        return this;
    }


    @Override
    public String findLibrary(String name) {
        return super.findLibrary(name);
    }

    public String getApkPath() {
        return mDexPath;
    }

    public String getSoLibPath() {
        return mSoLibPath;
    }

    /**
     * Loads the class from this loader only, without falling back to the parent.
     *
     * @param name
     * @return the class, or null if it is not found
     */
    public Class<?> loadOwnClass(String name) {
        Class<?> ret = null;
        try {
            // The boot loader is still consulted before the dex, so framework classes are returned
            // too; null means neither had the class.
            ret = super.loadClass(name);
        } catch (ClassNotFoundException e) {
        }
        return ret;
    }

}
