/*
 * Names a resource by file id, with its local path and type. The two-argument constructor leaves
 * localPath null until setLocalPath is called. The disk cache uses the three-argument form, so its
 * results already carry a path.
 */
package com.beldanex.fans.remas.model;

/**
 * 经过处理后的资源
 */

public class Resource {
    /**
     * 资源类型
     */
    public enum ResourceType{
        InsightAR
    }
    private String fileId;
    private String localPath;
    private ResourceType type;



    public Resource(String fileId, ResourceType resourceType) {
        this.fileId=fileId;
        this.type=resourceType;
    }

    public Resource(String fileId,String localPath,ResourceType resourceType){
        this.fileId=fileId;
        this.localPath=localPath;
        this.type=resourceType;
    }

    public void setLocalPath(String path){
        this.localPath=path;
    }


    public String getFileId(){
        return fileId;
    }

    public String getLocalPath(){
        return localPath;
    }

    public ResourceType getType(){
      return type ;
    }
}
