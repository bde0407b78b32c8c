// Stand-in for mPaaS's repackaged ORMLite: marks a field that is stored as a table column.
package com.alibaba.j256.ormlite.field;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {
    String columnName() default "";

    boolean id() default false;

    DataType dataType() default DataType.UNKNOWN;

    boolean index() default false;

    boolean unique() default false;

    String defaultValue() default "";
}
