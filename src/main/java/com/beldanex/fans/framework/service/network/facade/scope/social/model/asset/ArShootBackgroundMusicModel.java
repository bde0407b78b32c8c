/*
 * Serializable background-music entry for AR shooting: file id, name, URL, MD5, time as number and
 * text, icon.
 */
package com.beldanex.fans.framework.service.network.facade.scope.social.model.asset;

import java.io.Serializable;

public class ArShootBackgroundMusicModel implements Serializable {
  public String fileId;
  public String name;
  public String musicUrl;
  public String musicMd5;
  public Integer time;
  public String timeStr;
  public String icon;
}
