/*
 * Asks the server to create a meeting. Its one required flag says whether the meeting should
 * support replay, and fillTagValue sets that flag from tag 1. equals and hashCode both depend on
 * the flag alone.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdCreateMeetingReq extends Message {

  public static final int TAG_SUPPORT_REPLAY = 1;

  /**
   * 是否支持回放
   */
  @ProtoField(tag = 1, type = Message.Datatype.BOOL, label = Message.Label.REQUIRED)
  public Boolean support_replay;

  
  

  /**
   * An unset support_replay should be read as false, meaning no replay.
   */
  public static final Boolean DEFAULT_SUPPORT_REPLAY = Boolean.FALSE;
  
  public RtsCmdCreateMeetingReq()
  {
  }

  public RtsCmdCreateMeetingReq (RtsCmdCreateMeetingReq source )
  {
    super(source);
    if( source == null){
        return ;
    }
    this.support_replay = source.support_replay;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof RtsCmdCreateMeetingReq))
      {
         return false;
      }
      RtsCmdCreateMeetingReq other = (RtsCmdCreateMeetingReq) obj;
      return equals(support_replay, other.support_replay)
      ;
  }

  public RtsCmdCreateMeetingReq fillTagValue (int tag, Object object)
  {
    switch( tag )
    {
      case TAG_SUPPORT_REPLAY: {
        // The cast requires a Boolean; any other type throws ClassCastException.
        support_replay = (Boolean) object;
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
      // Uses Boolean.hashCode, so TRUE gives 1231, FALSE gives 1237 and null gives 0. Only the
      // null case is left uncached.
      result = ( support_replay != null ? support_replay.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

}
