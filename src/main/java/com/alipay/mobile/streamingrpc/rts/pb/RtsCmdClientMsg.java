/*
 * Carries a batch of messages for one client queue priority, together with the highest message id
 * in the batch. The msgs list is repeated and the other two fields are required. fillTagValue
 * fills the fields during decoding, passing the list through Message.immutableCopyOf, while equals
 * and hashCode compare and combine all three fields.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class RtsCmdClientMsg extends Message {

  public static final int TAG_QUEUE_PRIORITY = 1;
  public static final int TAG_MSGS = 2;
  public static final int TAG_MAX_MSG_ID = 3;

  /**
   * 客户端消息队列优先级
   */
  @ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
  public RtsMsgQueuePriority queue_priority;

  /**
   * 消息集合
   */
  @ProtoField(tag = 2, label = Message.Label.REPEATED)
  public List<RtsMsg> msgs;

  /**
   * 最大消息ID
   */
  @ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
  public Long max_msg_id;

  
  

  public static final RtsMsgQueuePriority DEFAULT_QUEUE_PRIORITY = RtsMsgQueuePriority.LOW;
  public static final Long DEFAULT_MAX_MSG_ID = 0L;

  /**
   * The shared empty list to read when no messages were sent; msgs itself stays null until it is
   * set.
   */
  @SuppressWarnings("unchecked")
  public static final List<RtsMsg> DEFAULT_MSGS = Collections.<RtsMsg>emptyList();
  
  public RtsCmdClientMsg()
  {
  }

  public RtsCmdClientMsg (RtsCmdClientMsg source )
  {
    super(source);
    if( source == null){
        return ;
    }
    this.queue_priority = source.queue_priority;
    // Only the list goes through Message.copyOf. The priority and max id are assigned by
    // reference.
    this.msgs = Message.copyOf(source.msgs);
    this.max_msg_id = source.max_msg_id;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof RtsCmdClientMsg))
      {
         return false;
      }
      RtsCmdClientMsg other = (RtsCmdClientMsg) obj;
      return equals(queue_priority, other.queue_priority)
       && equals(msgs, other.msgs)
       && equals(max_msg_id, other.max_msg_id)
      ;
  }

  public RtsCmdClientMsg fillTagValue (int tag, Object object)
  {
    switch( tag )
    {
      case TAG_QUEUE_PRIORITY: {
        queue_priority = (RtsMsgQueuePriority) object;
        break;
      }
      case TAG_MSGS: {
        // The object must be a List of RtsMsg, because the unchecked cast is not verified until
        // elements are read.
        msgs = Message.immutableCopyOf((List<RtsMsg>) object);
        break;
      }
      case TAG_MAX_MSG_ID: {
        max_msg_id = (Long) object;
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
      result = queue_priority != null ? queue_priority.hashCode() : 0;
      // A null list adds 1 rather than 0. Example: with all fields null the hash is (0*37+1)*37+0
      // = 37, which is nonzero and therefore cached.
      result = result * 37 + (msgs != null ? msgs.hashCode() : 1);
      result = result * 37 + (max_msg_id != null ? max_msg_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

}
