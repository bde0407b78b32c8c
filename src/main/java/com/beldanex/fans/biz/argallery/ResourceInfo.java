/*
 * Holds public string fields naming a resource file and its zip archive.
 */
package com.beldanex.fans.biz.argallery;

class ResourceInfo {

    public String zipFileId;
    public String zipFileDegist;
    public String fileId;
    public String fileName;
    public String zipFileUrl;
}
