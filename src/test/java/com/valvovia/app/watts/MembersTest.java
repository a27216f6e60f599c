/*
 * Registers three members, logs in as Bob and checks that Home lists Ann and Cat with their
 * details but never Bob himself.
 */
package com.valvovia.app.watts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Job 6: Home lists every other member with their details. */
public class MembersTest extends AppTestBase {

    @Test
    public void homeListsEveryOtherMember() throws Exception {
        member("Ann", "ann@watts.com");
        member("Bob", "bob@watts.com");
        member("Cat", "cat@watts.com");
        List<String> shown = texts(logIn("bob@watts.com"));
        for (String name : new String[]{"Ann", "Cat"}) {
            int at = shown.indexOf(name + " Watts");
            assertTrue(name + " missing from " + shown, at >= 0);
            assertTrue(shown.subList(at, at + 6).containsAll(Arrays.asList(
                    "30 Year", "Female", name + "ville", "I am " + name)));
        }
        assertFalse(shown.contains("Bob Watts"));
    }
}
