/*
 * Lists the two app states, foreground and background, each tied to a fixed wire number that
 * getValue returns for Wire's enum encoding.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.ProtoEnum;

public enum AppStatus implements ProtoEnum {
   /**
    *  前台态
    **/
   FOREGROUND(0),
   
   /**
    *  后台态
    **/
   BACKGROUND(1);
   
   private final int value;
   
   private AppStatus(int value)
   {
      this.value = value;
   }
   
   /**
    * Gets the constant value.
    */
   public int getValue()
   {
      return value;
   }
}
