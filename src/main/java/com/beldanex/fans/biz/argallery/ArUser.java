/*
 * Holds an author's identity and display profile for gallery content. The id is fixed at
 * construction; avatar type starts as "normal", and avatar URL and nickname start as empty strings
 * until their setters replace them.
 */
package com.beldanex.fans.biz.argallery;

/***
 * 作者
 */
public class ArUser {

    public ArUser(String id) {
        this.id = id;
    }

    private String id;
    private String avatarUrl = "";
    private String avatarType = "normal";
    private String nickname = "";

    public void setAvatarUrl(String value) {
        this.avatarUrl = value;
    }

    public void setAvatarType(String value) {
        this.avatarType = value;
    }

    public void setNickname(String value) {
        this.nickname = value;
    }

    public String getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAvatarType() {
        return avatarType;
    }

    public String getNickname() {
        return nickname;
    }
}
