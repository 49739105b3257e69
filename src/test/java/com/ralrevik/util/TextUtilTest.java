package com.ralrevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class TextUtilTest {

    @Test
    public void blankIsNullEmptyOrOnlyWhitespace() {
        assertTrue(TextUtil.isBlank(null));
        assertTrue(TextUtil.isBlank(""));
        assertTrue(TextUtil.isBlank(" \t\n"));
        assertFalse(TextUtil.isBlank(" a "));
    }

    @Test
    public void joinPutsTheSeparatorOnlyBetweenItems() {
        assertEquals("3,5,8", TextUtil.join(Arrays.asList(3, 5, 8), ","));
        assertEquals("a, b", TextUtil.join(Arrays.asList("a", "b"), ", "));
        assertEquals("7", TextUtil.join(Collections.singletonList(7), ","));
        assertEquals("", TextUtil.join(Collections.emptyList(), ","));
    }
}
