/*
 * Carries a single required AppStatus telling the peer that the app moved between foreground and
 * background. The copy constructor, equals and hashCode work only on that one field, and
 * fillTagValue sets it when given tag 1.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdAppStatusChange extends Message {

  public static final int TAG_APP_STATUS = 1;

  /**
   * app状态变化：前后台
   */
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public AppStatus app_status;

  
  

  /**
   * FOREGROUND is the value to assume when app_status is absent; the field itself still starts out
   * null.
   */
  public static final AppStatus DEFAULT_APP_STATUS = AppStatus.FOREGROUND;
  
  public RtsCmdAppStatusChange()
  {
  }

  public RtsCmdAppStatusChange (RtsCmdAppStatusChange source )
  {
    super(source);
    if( source == null){
        return ;
    }
    this.app_status = source.app_status;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof RtsCmdAppStatusChange))
      {
         return false;
      }
      RtsCmdAppStatusChange other = (RtsCmdAppStatusChange) obj;
      return equals(app_status, other.app_status)
      ;
  }

  public RtsCmdAppStatusChange fillTagValue (int tag, Object object)
  {
    switch( tag )
    {
      case TAG_APP_STATUS: {
        // The cast fails with ClassCastException unless the object is an AppStatus or null.
        app_status = (AppStatus) object;
        break;
      }
      default:
      break ;
    }
    return this;
  }
  
  @Override
  public int hashCode()
  {
    int result = hashCode;
    if (result == 0)
    {
      // The hash is the enum constant's identity hash, or 0 when the field is null; a 0 result is
      // not cached and is recomputed on each call.
      result = ( app_status != null ? app_status.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

}
