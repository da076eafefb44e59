/*
 * The MD5 of "a" starts with the byte 0x0c, so toMd5 must pad bytes below 16 to two hex digits.
 */
package com.ixtafen.service.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilTest {
    @Test
    public void digestBytesBelowSixteenTakeTwoDigits() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Util.toMd5("a"));
    }
}
