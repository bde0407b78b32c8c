/*
 * Record of a stored resource: cloud id, local path, four timestamps held as strings, and a visit
 * count.
 */
package com.beldanex.fans.remas.model;

public class ResourceDO {
    String cloudId;
    /**
     * file存储路径
     */
    String localPath;
    String creationDate;
    String modificationDate;
    String accessDate;
    String changeDate;
    /**
     * 访问次数
     */
    String visits;

}
