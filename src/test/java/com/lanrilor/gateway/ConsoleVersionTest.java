package com.lanrilor.gateway;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ConsoleVersionTest {

    @Test
    public void comparesEachPartAsANumber() throws Exception {
        // The 10 is compared as the number ten, not as text, where "10" would sort before "9".
        ConsoleVersion console = ConsoleVersion.parse("9.10");

        assertTrue(console.isAtLeast(ConsoleVersion.REQUIRED_VERSION));
        assertTrue(ConsoleVersion.parse("8.4.9.999").isOlderThan(ConsoleVersion.PASSCODE_MODE_VERSION));
        assertTrue(ConsoleVersion.parse("7.2.2").isNotNewerThan(ConsoleVersion.PKCS12_CERTIFICATE_MIN_VERSION));
        assertFalse(ConsoleVersion.DEFAULT_VERSION.isAtLeast(ConsoleVersion.parse("8.0.0.1")));
    }

    @Test
    public void rejectsTextAndMoreThanFourParts() {
        // null is rejected by throwing as well, like a text part or a fifth part.
        for (String version : new String[]{"9.x", "1.2.3.4.5", null}) {
            try {
                ConsoleVersion.parse(version);
                fail(version);
            } catch (Exception expected) {
                // parse reports every bad version by throwing
            }
        }
    }
}
