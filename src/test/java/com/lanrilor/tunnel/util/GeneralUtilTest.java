package com.lanrilor.tunnel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules the profile update and the tun interface rest on: whether a fetched profile list
 * differs from the held one, and which search domains the interface is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeneralUtilTest {

    @Test
    public void listsAreIdenticalOnlyWithEqualElementsInOrder() {
        assertTrue(GeneralUtil.isListIdentical(Arrays.asList("a", "b"), Arrays.asList("a", "b")));
        // A null list counts as equal to an empty one.
        assertTrue(GeneralUtil.isListIdentical(null, Collections.<String>emptyList()));
        assertFalse(GeneralUtil.isListIdentical(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
        assertFalse(GeneralUtil.isListIdentical(Arrays.asList("a"), Arrays.asList("a", "b")));
        // A list that is a prefix of a longer one sorts before it.
        assertTrue(GeneralUtil.compareLists(Arrays.asList("a"), Arrays.asList("a", "b")) < 0);
    }

    @Test
    public void searchDomainsMustBeDnsNames() {
        assertTrue(GeneralUtil.isValidSearchDomain("corp.example.com"));
        // A trailing dot, as in a fully qualified name, is accepted.
        assertTrue(GeneralUtil.isValidSearchDomain("corp.example.com."));
        assertFalse(GeneralUtil.isValidSearchDomain(""));
        assertFalse(GeneralUtil.isValidSearchDomain("corp..example.com"));
        assertFalse(GeneralUtil.isValidSearchDomain("-corp.example.com"));
        // Labels take letters, digits and hyphens, and may not start with a hyphen, so an
        // underscore is refused.
        assertFalse(GeneralUtil.isValidSearchDomain("corp_net.example.com"));
    }
}
