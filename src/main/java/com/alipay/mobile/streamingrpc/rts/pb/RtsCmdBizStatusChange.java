/*
 * Carries one required free-form string reporting that the business status changed. fillTagValue
 * sets biz_status for tag 1 and ignores every other tag. equals and hashCode both depend on that
 * single field, and hashCode caches its result in the inherited hashCode field.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdBizStatusChange extends Message {

  public static final int TAG_BIZ_STATUS = 1;

  /**
   * 业务状态变化
   */
  @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public String biz_status;

  
  

  /**
   * Names the value to read when biz_status is unset; the field itself is never initialized to it
   * here.
   */
  public static final String DEFAULT_BIZ_STATUS = "";
  
  public RtsCmdBizStatusChange()
  {
  }

  public RtsCmdBizStatusChange (RtsCmdBizStatusChange source )
  {
    super(source);
    if( source == null){
        return ;
    }
    this.biz_status = source.biz_status;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof RtsCmdBizStatusChange))
      {
         return false;
      }
      RtsCmdBizStatusChange other = (RtsCmdBizStatusChange) obj;
      return equals(biz_status, other.biz_status)
      ;
  }

  public RtsCmdBizStatusChange fillTagValue (int tag, Object object)
  {
    switch( tag )
    {
      case TAG_BIZ_STATUS: {
        biz_status = (String) object;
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
      // The hash is just String.hashCode of biz_status. A null or empty status gives 0, which is
      // never cached, so it is recomputed each time.
      result = ( biz_status != null ? biz_status.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

}
