/*
 * Answers a create-meeting request with a required success flag, a result code and the new meeting
 * id. The three tag constants drive fillTagValue during decoding, and the copy constructor, equals
 * and hashCode all cover the same three fields.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RtsCmdCreateMeetingRes extends Message {

  public static final int TAG_SUCCESS = 1;
  public static final int TAG_RESULT_CODE = 2;
  public static final int TAG_MEETING_ID = 3;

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
   * 会议id
   */
  @ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
  public Long meeting_id;

  
  

  public static final Boolean DEFAULT_SUCCESS = Boolean.FALSE;
  public static final String DEFAULT_RESULT_CODE = "";
  /**
   * A meeting_id of 0 is the value to assume when the server sent none.
   */
  public static final Long DEFAULT_MEETING_ID = 0L;
  
  public RtsCmdCreateMeetingRes()
  {
  }

  public RtsCmdCreateMeetingRes (RtsCmdCreateMeetingRes source )
  {
    super(source);
    if( source == null){
        return ;
    }
    // Copies the three values by reference; a null source leaves them all null.
    this.success = source.success;
    this.result_code = source.result_code;
    this.meeting_id = source.meeting_id;
  }

  @Override
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
         return true;
      }
      if (!(obj instanceof RtsCmdCreateMeetingRes))
      {
         return false;
      }
      RtsCmdCreateMeetingRes other = (RtsCmdCreateMeetingRes) obj;
      return equals(success, other.success)
       && equals(result_code, other.result_code)
       && equals(meeting_id, other.meeting_id)
      ;
  }

  /**
   * Sets success, result_code or meeting_id for tags 1 to 3, casting to Boolean, String or Long.
   * Other tags are ignored, and this is returned.
   */
  public RtsCmdCreateMeetingRes fillTagValue (int tag, Object object)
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
      case TAG_MEETING_ID: {
        meeting_id = (Long) object;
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
      // Example: success FALSE (1237), result_code null (0) and meeting_id 5L (5) give
      // (1237*37+0)*37+5 = 1693458.
      result = success != null ? success.hashCode() : 0;
      result = result * 37 + (result_code != null ? result_code.hashCode() : 0);
      result = result * 37 + (meeting_id != null ? meeting_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

}
