/*
 * Acknowledges client progress in one queue: a required queue priority and a required sync point,
 * plus an optional server timestamp and package id. Decoding sets these fields through
 * fillTagValue by tag number. The copy constructor, equals and hashCode all cover the same four
 * fields in the same order, so a change to one field list must also be made to the others.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdClientAck extends Message {

  public static final int TAG_QUEUE_PRIORITY = 1;
  public static final int TAG_SYNC_POINT = 2;
  public static final int TAG_SERVER_TIMESTAMP = 3;
  public static final int TAG_PKG_ID = 4;

  /**
   * 确认队列优先级
   */
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public RtsMsgQueuePriority queue_priority;

  /**
   * 同步点
   */
  @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
  public Long sync_point;

  /**
   * 服务器时间戳
   */
  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long server_timestamp;

  /**
   * 包ID
   */
  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public String pkg_id;

  
  

  public static final RtsMsgQueuePriority DEFAULT_QUEUE_PRIORITY = RtsMsgQueuePriority.LOW;
  public static final Long DEFAULT_SYNC_POINT = 0L;
  /**
   * Is the same boxed 0L object as DEFAULT_SYNC_POINT, so both defaults are zero; changing the
   * sync point default also changes this one.
   */
  public static final Long DEFAULT_SERVER_TIMESTAMP = DEFAULT_SYNC_POINT;
  public static final String DEFAULT_PKG_ID = "";
  
  public RtsCmdClientAck()
  {
  }

  public RtsCmdClientAck (RtsCmdClientAck source )
  {
    super(source);
    if( source == null){
        return ;
    }
    // All four values are copied by reference, so the copy and the source share the same Long and
    // String objects.
    this.queue_priority = source.queue_priority;
    this.sync_point = source.sync_point;
    this.server_timestamp = source.server_timestamp;
    this.pkg_id = source.pkg_id;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof RtsCmdClientAck))
      {
         return false;
      }
      RtsCmdClientAck other = (RtsCmdClientAck) obj;
      return equals(queue_priority, other.queue_priority)
       && equals(sync_point, other.sync_point)
       && equals(server_timestamp, other.server_timestamp)
       && equals(pkg_id, other.pkg_id)
      ;
  }

  /**
   * Each case casts to the field's declared type, so a mismatched value throws ClassCastException.
   * Tags outside 1 to 4 are ignored without error, and this is returned for chaining.
   */
  public RtsCmdClientAck fillTagValue (int tag, Object object)
  {
    switch( tag )
    {
      case TAG_QUEUE_PRIORITY: {
        queue_priority = (RtsMsgQueuePriority) object;
        break;
      }
      case TAG_SYNC_POINT: {
        sync_point = (Long) object;
        break;
      }
      case TAG_SERVER_TIMESTAMP: {
        server_timestamp = (Long) object;
        break;
      }
      case TAG_PKG_ID: {
        pkg_id = (String) object;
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
      // Folds the fields in tag order with multiplier 37. Example: only sync_point = 7L set gives
      // ((0*37+7)*37+0)*37+0 = 9583. An all-null message hashes to 0 and is not cached.
      result = queue_priority != null ? queue_priority.hashCode() : 0;
      result = result * 37 + (sync_point != null ? sync_point.hashCode() : 0);
      result = result * 37 + (server_timestamp != null ? server_timestamp.hashCode() : 0);
      result = result * 37 + (pkg_id != null ? pkg_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

}
