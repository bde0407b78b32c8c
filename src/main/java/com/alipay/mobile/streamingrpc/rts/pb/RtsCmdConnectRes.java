/*
 * Reports whether a connect request succeeded, together with a required result code string.
 * fillTagValue sets the two fields by tag during decoding. equals and hashCode use both fields,
 * and hashCode caches its result in the inherited hashCode field.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdConnectRes extends Message {

  public static final int TAG_SUCCESS = 1;
  public static final int TAG_RESULT_CODE = 2;

  /**
   * 结果:成功
   */
  @ProtoField(tag = 1, type = Message.Datatype.BOOL, label = Message.Label.REQUIRED)
  public Boolean success;

  /**
   * 结果码
   */
  @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public String result_code;

  
  

  /**
   * When success is absent, a reader should treat the result as a failure.
   */
  public static final Boolean DEFAULT_SUCCESS = Boolean.FALSE;
  public static final String DEFAULT_RESULT_CODE = "";
  
  public RtsCmdConnectRes()
  {
  }

  public RtsCmdConnectRes (RtsCmdConnectRes source )
  {
    super(source);
    if( source == null){
        return ;
    }
    // Both values are shared with the source rather than duplicated.
    this.success = source.success;
    this.result_code = source.result_code;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof RtsCmdConnectRes))
      {
         return false;
      }
      RtsCmdConnectRes other = (RtsCmdConnectRes) obj;
      return equals(success, other.success)
       && equals(result_code, other.result_code)
      ;
  }

  /**
   * Tag 1 must carry a Boolean and tag 2 a String, or the cast throws. Any other tag is ignored.
   */
  public RtsCmdConnectRes fillTagValue (int tag, Object object)
  {
    switch( tag )
    {
      case TAG_SUCCESS: {
        success = (Boolean) object;
        break;
      }
      case TAG_RESULT_CODE: {
        result_code = (String) object;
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
      // Example: success TRUE (Boolean hash 1231) with a null result_code gives 1231*37+0 = 45547,
      // which is then cached.
      result = success != null ? success.hashCode() : 0;
      result = result * 37 + (result_code != null ? result_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

}
