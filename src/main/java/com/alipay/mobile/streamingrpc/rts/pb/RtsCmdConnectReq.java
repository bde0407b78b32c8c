/*
 * Describes a client connection request: a required sequence number, principal id and app name,
 * followed by optional device and state details (system type, app version, brand, model, app
 * status, network type). The tag constants, the @ProtoField tags, the fillTagValue cases, the copy
 * constructor, equals and hashCode all list the nine fields in one order. A new field must be
 * added to each of them, or copies and equality checks will silently leave it out.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdConnectReq extends Message {

  public static final int TAG_SEQ = 1;
  public static final int TAG_PRINCIPAL_ID = 2;
  public static final int TAG_APP_NAME = 3;
  public static final int TAG_SYSTEM_TYPE = 4;
  public static final int TAG_APP_VERSION = 5;
  public static final int TAG_BRAND = 6;
  public static final int TAG_MODEL = 7;
  public static final int TAG_APP_STATUS = 8;
  public static final int TAG_NETWORK_TYPE = 9;

  /**
   * 序列号
   */
  @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
  public Long seq;

  /**
   * 用户身份
   */
  @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public String principal_id;

  /**
   * 应用名
   */
  @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
  public String app_name;

  /**
   * 系统
   */
  @ProtoField(tag = 4, type = Message.Datatype.ENUM)
  public SystemType system_type;

  /**
   * 版本
   */
  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public String app_version;

  /**
   * 手机品牌
   */
  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public String brand;

  /**
   * 手机型号
   */
  @ProtoField(tag = 7, type = Message.Datatype.STRING)
  public String model;

  /**
   * app状态:前后台
   */
  @ProtoField(tag = 8, type = Message.Datatype.ENUM)
  public AppStatus app_status;

  /**
   * 网络类型
   */
  @ProtoField(tag = 9, type = Message.Datatype.ENUM)
  public RtsNetworkType network_type;

  
  

  /**
   * Each DEFAULT_ constant is the value a reader should assume for an unset field. The fields
   * themselves start as null and are never assigned these defaults here.
   */
  public static final Long DEFAULT_SEQ = 0L;
  public static final String DEFAULT_PRINCIPAL_ID = "";
  public static final String DEFAULT_APP_NAME = "";
  /**
   * IOS is the system type to assume when system_type is absent, so an unset value reads the same
   * as an explicit IOS.
   */
  public static final SystemType DEFAULT_SYSTEM_TYPE = SystemType.IOS;
  public static final String DEFAULT_APP_VERSION = "";
  public static final String DEFAULT_BRAND = "";
  public static final String DEFAULT_MODEL = "";
  public static final AppStatus DEFAULT_APP_STATUS = AppStatus.FOREGROUND;
  /**
   * NETWORK_UNREACHABLE is the network type to assume when network_type is absent.
   */
  public static final RtsNetworkType DEFAULT_NETWORK_TYPE = RtsNetworkType.NETWORK_UNREACHABLE;
  
  public RtsCmdConnectReq()
  {
  }

  /**
   * Copies all nine fields by reference after super(source). A null source leaves every field
   * null.
   */
  public RtsCmdConnectReq (RtsCmdConnectReq source )
  {
    super(source);
    if( source == null){
        return ;
    }
    this.seq = source.seq;
    this.principal_id = source.principal_id;
    this.app_name = source.app_name;
    this.system_type = source.system_type;
    this.app_version = source.app_version;
    this.brand = source.brand;
    this.model = source.model;
    this.app_status = source.app_status;
    this.network_type = source.network_type;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof RtsCmdConnectReq))
      {
         return false;
      }
      RtsCmdConnectReq other = (RtsCmdConnectReq) obj;
      return equals(seq, other.seq)
       && equals(principal_id, other.principal_id)
       && equals(app_name, other.app_name)
       && equals(system_type, other.system_type)
       && equals(app_version, other.app_version)
       && equals(brand, other.brand)
       && equals(model, other.model)
       && equals(app_status, other.app_status)
       && equals(network_type, other.network_type)
      ;
  }

  /**
   * Routes a decoded value to the field whose tag matches and casts it to that field's type, so a
   * wrong type throws ClassCastException. Unknown tags are dropped silently, and the method
   * returns this.
   */
  public RtsCmdConnectReq fillTagValue (int tag, Object object)
  {
    switch( tag )
    {
      case TAG_SEQ: {
        seq = (Long) object;
        break;
      }
      case TAG_PRINCIPAL_ID: {
        principal_id = (String) object;
        break;
      }
      case TAG_APP_NAME: {
        app_name = (String) object;
        break;
      }
      case TAG_SYSTEM_TYPE: {
        system_type = (SystemType) object;
        break;
      }
      case TAG_APP_VERSION: {
        app_version = (String) object;
        break;
      }
      case TAG_BRAND: {
        brand = (String) object;
        break;
      }
      case TAG_MODEL: {
        model = (String) object;
        break;
      }
      case TAG_APP_STATUS: {
        app_status = (AppStatus) object;
        break;
      }
      case TAG_NETWORK_TYPE: {
        network_type = (RtsNetworkType) object;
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
      // Folds the nine field hashes in tag order, multiplying the running value by 37 before each
      // addition. Example: only seq = 2L set gives 2*37^8. All-null fields produce 0, which is
      // recomputed on every call. Multiplying by 37 over nine fields overflows int and wraps,
      // which is harmless for hashing.
      result = seq != null ? seq.hashCode() : 0;
      result = result * 37 + (principal_id != null ? principal_id.hashCode() : 0);
      result = result * 37 + (app_name != null ? app_name.hashCode() : 0);
      result = result * 37 + (system_type != null ? system_type.hashCode() : 0);
      result = result * 37 + (app_version != null ? app_version.hashCode() : 0);
      result = result * 37 + (brand != null ? brand.hashCode() : 0);
      result = result * 37 + (model != null ? model.hashCode() : 0);
      result = result * 37 + (app_status != null ? app_status.hashCode() : 0);
      result = result * 37 + (network_type != null ? network_type.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

}
