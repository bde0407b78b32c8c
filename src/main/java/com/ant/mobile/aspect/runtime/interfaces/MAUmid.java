/*
 * Supplies an umid string on demand; implementations may return null.
 */
package com.ant.mobile.aspect.runtime.interfaces;

import androidx.annotation.Nullable;

public interface MAUmid {
     /**
      * 获取umid
      * @return 字符串umid，null兜底
      */
     @Nullable
     String getUmid();
}
