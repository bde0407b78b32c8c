/*
 * Represents a command with no fields, so all its instances are interchangeable.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;

/**
 * 结束会议
 */

public final class RtsCmdCloseMeeting extends Message {  
  
  
  
  public RtsCmdCloseMeeting()
  {
  }

  public RtsCmdCloseMeeting (RtsCmdCloseMeeting source )
  {
    super(source);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // Any RtsCmdCloseMeeting equals any other because there is no state to compare.
    return (obj instanceof RtsCmdCloseMeeting);
  }

  public RtsCmdCloseMeeting fillTagValue (int tag, Object object)
  {
    return this;
  }
  
  @Override
  public int hashCode()
  {
    // The constant 0 keeps hashCode consistent with equals, since all instances are equal.
    return 0;
  }

}
