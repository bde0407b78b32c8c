/*
 * Holds one string key/value attribute as a Wire message. Both fields are required on the wire,
 * and fillTagValue sets them by tag number. equals compares the two fields, and hashCode combines
 * them and caches the result in the hashCode field inherited from Message.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 通用属性名/值对
 */

public final class RtsAttr extends Message {

  public static final int TAG_KEY = 1;
  public static final int TAG_VALUE = 2;

  /**
   * 属性名
   */
  @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public String key;

  /**
   * 属性值
   */
  @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public String value;

  
  

  public static final String DEFAULT_KEY = "";
  public static final String DEFAULT_VALUE = "";
  
  public RtsAttr()
  {
  }

  /**
   * Calls super(source) before the null check, so a null source still reaches Message. Both string
   * references are shared with the source, not duplicated.
   */
  public RtsAttr (RtsAttr source )
  {
    super(source);
    if( source == null){
        return ;
    }
    this.key = source.key;
    this.value = source.value;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof RtsAttr))
      {
         return false;
      }
      RtsAttr other = (RtsAttr) obj;
      return equals(key, other.key)
       && equals(value, other.value)
      ;
  }

  /**
   * Matches tag 1 or 2 to its field and casts the object to String; a value of another type throws
   * ClassCastException. Unknown tags are ignored, and the method returns this so calls can be
   * chained.
   */
  public RtsAttr fillTagValue (int tag, Object object)
  {
    switch( tag )
    {
      case TAG_KEY: {
        key = (String) object;
        break;
      }
      case TAG_VALUE: {
        value = (String) object;
        break;
      }
      default:
      break;
    }
    return this;
  }
  
  @Override
  public int hashCode()
  {
    // Zero marks the cache as empty. Example: key "a" (97) and value "b" (98) give 97*37+98 =
    // 3687. If both fields are null the result is 0, which is never cached, so it is recomputed on
    // every call.
    int result = hashCode;
    if (result == 0)
    {
      result = key != null ? key.hashCode() : 0;
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

}
