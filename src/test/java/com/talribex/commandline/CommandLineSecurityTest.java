/*
 * Runs the ACL and quota commands end to end through run and checks the exact text each one prints
 * on out or err. Names get SUFFIX, so repeated runs against the same broker do not collide. The
 * @BeforeAll step registers the shared connection CONN if the loaded settings lack it, and both
 * tests need it. Within each test the steps must run in order: add, list, update or delete, then
 * the failures that depend on the object being gone.
 */
package com.talribex.commandline;

import static com.talribex.commandline.CommandLineTopicsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.Environment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ACL and quota commands run through CommandHandler as MainApp runs them,
 * against the local broker 127.0.0.1:9092 (StandardAuthorizer, User:ANONYMOUS super user).
 */
class CommandLineSecurityTest {

    /**
     * Uses the same connection name as CommandLineGroupsTest, so one stored connection serves both
     * classes.
     */
    static final String CONN = CommandLineGroupsTest.CONN;
    /**
     * The class-load time in milliseconds keeps topic and client names distinct from one run to
     * the next.
     */
    static final String SUFFIX = String.valueOf(System.currentTimeMillis());

    @BeforeAll
    static void connection() throws Exception {
        Environment env = Environment.getEnv();
        env.loadSettings();
        // Adds the connection only when it is missing, so a second run reuses the stored one.
        if (env.getServerConnectionSettings().findConnection(CONN) == null) {
            assertTrue(run("-addServerConnection", "-name", CONN, "-bootstrapServers", "127.0.0.1:9092").out().contains("added"));
        }
    }

    @Test
    void acls() throws Exception {
        String topic = "cli-acl-" + SUFFIX;
        // Index 11 holds the -operation value, which the last step of this test overwrites. The
        // array has 18 elements, and concat prefixes the command to it.
        String[] acl = {"-serverConnection", CONN, "-resourceType", "topic", "-resourceName", topic, "-principal", "alice",
                "-host", "*", "-operation", "read", "-permissionType", "allow", "-patternType", "literal"};
        // The principal is given as "alice" and echoed as User:alice. The other values are echoed
        // in the case they were given.
        String entity = "topic " + topic + ", principal User:alice, host *, operation read, permission allow, pattern literal";
        assertEquals("ACL added: " + entity, run(concat("-addAcl", acl)).out());
        assertTrue(run("-listAcl", "-serverConnection", CONN, "-outputFormat", "csv").out().contains("TOPIC," + topic + ",User:alice,*,READ,ALLOW,LITERAL"));
        assertEquals("ACL deleted: " + entity, run(concat("-deleteAcl", acl)).out());
        assertFalse(run("-listAcl", "-serverConnection", CONN).out().contains(topic));
        // A second delete of the same ACL finds nothing and reports on err, with the enum values
        // in upper case.
        assertEquals("ACL not found: TOPIC " + topic + ", principal User:alice, host *, operation READ, permission ALLOW, pattern LITERAL",
                run(concat("-deleteAcl", acl)).err());
        // Swaps "read" for the unknown operation "reed", so the add fails while parsing the
        // options.
        acl[11] = "reed";
        assertEquals("Invalid value for -operation: reed", run(concat("-addAcl", acl)).err());
    }

    @Test
    void quotas() throws Exception {
        String client = "cli-cli-" + SUFFIX;
        // The user and IP parts stay in the text with empty values, because only a client ID is
        // given.
        String entity = "user , client ID " + client + ", IP ";
        assertEquals("Quota added: " + entity, run("-addQuota", "-serverConnection", CONN, "-clientId", client, "-produceRate", "1024", "-consumeRate", "2048").out());
        assertEquals("Quota updated: " + entity, run("-updateQuota", "-serverConnection", CONN, "-clientId", client, "-produceRate", "4096").out());
        // an empty first column (no user) still gets its separator
        assertTrue(run("-listQuotas", "-serverConnection", CONN, "-outputFormat", "csv").out().lines()
                .anyMatch(("," + client + ",,4096.0,2048.0,,,")::equals));
        // 150 is out of range, so the add is refused on err and the existing quota stays in place
        // for the delete that follows.
        assertEquals("-requestPercentage must be between 0 and 100", run("-addQuota", "-serverConnection", CONN, "-clientId", client, "-requestPercentage", "150").err());
        assertEquals("Quota deleted: " + entity, run("-deleteQuota", "-serverConnection", CONN, "-clientId", client).out());
        assertFalse(run("-listQuotas", "-serverConnection", CONN).out().contains(client));
        // update needs an existing quota for the entity
        assertEquals("Quota not found: " + entity, run("-updateQuota", "-serverConnection", CONN, "-clientId", client, "-produceRate", "1").err());
    }

    /**
     * Returns the command followed by the options, for example "-addAcl" plus the 18 acl entries
     * gives 19 arguments.
     */
    static String[] concat(String command, String[] options) {
        String[] ret = new String[options.length + 1];
        ret[0] = command;
        System.arraycopy(options, 0, ret, 1, options.length);
        return ret;
    }
}
