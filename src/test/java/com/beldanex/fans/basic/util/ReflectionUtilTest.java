/*
 * Builds a StringBuilder by class name through the reflection helpers with one matching argument,
 * and checks that both an unknown class name and an argument no constructor takes give null.
 */
package com.beldanex.fans.basic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilTest {
    @Test
    public void createsWithTheConstructorThatTakesTheArguments() {
        Object sb = ReflectionUtil.newInstance(ReflectionUtil.tryGetClassForName("java.lang.StringBuilder"), "row");
        assertEquals("row", sb.toString());
        assertNull(ReflectionUtil.tryGetClassForName("com.beldanex.fans.NoSuchHolder"));
        // No StringBuilder constructor takes a double (Java will not narrow it to the int
        // capacity), so the call is expected to answer null instead of throwing.
        assertNull(ReflectionUtil.newInstance(StringBuilder.class, 1.5d));
    }
}
