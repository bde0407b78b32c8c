/*
 * Persistence entry point for ResourceDO records keyed by cloud id: findAll and findByCloudId
 * return null, and save and update return true.
 */
package com.beldanex.fans.remas.cache;

import com.beldanex.fans.remas.model.ResourceDO;

public class Repository {

    public ResourceDO[] findAll() {
        return null;
    }

    public ResourceDO findByCloudId(String cloudId) {
        return null;
    }

    public boolean save(ResourceDO rdo){
        return true;
    }

    public boolean update(ResourceDO rdo) {
        return true;
    }
}
