package com.calbetra.agileplugin;

/** The install listener that hosts hand to AgilePluginManager.install. */
public interface IPluginInitListener extends PluginInitListener {
}
