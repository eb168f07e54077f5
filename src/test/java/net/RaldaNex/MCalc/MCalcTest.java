/*
 * Runs the MCalc plug-in end to end: each test builds a fresh server from the plugin.yml its class
 * loader finds, dispatches one console command line, and checks the messages sent back to a
 * list-collecting sender. Covered are the usage listing, results printed as doubles, error replies
 * and variables given after --var.
 */
package net.RaldaNex.MCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.Server;

public class MCalcTest {
    private static final String PREFIX = "\u00A77[\u00A7fM\u00A7bCalc\u00A77]\u00A7r ";

    private List<String> run(String line) throws Exception {
        List<String> replies = new ArrayList<>();
        // A new server per call reads plugin.yml again and enables the plug-in again, so no state
        // carries over between runs.
        new Server(getClass().getClassLoader()).dispatch(replies::add, line);
        return replies;
    }

    @Test
    public void usage() throws Exception {
        List<String> replies = run("mcalc");
        assertEquals(8, replies.size());
        assertTrue(replies.get(1).startsWith(PREFIX + "Simply enter \u00A7b/mcalc"));
    }

    @Test
    public void solves() throws Exception {
        assertEquals(List.of(PREFIX + "Here's the result: 14.0"), run("mcalc 2+3*4"));
        assertEquals(List.of(PREFIX + "Here's the result: 8.0"), run("mcalc 2^3"));
        // 512 = 2^9 shows that ^ groups from the right, so 3^2 = 9 is taken first, while grouping
        // from the left would give 8^2 = 64.
        assertEquals(List.of(PREFIX + "Here's the result: 512.0"), run("mcalc \"2 ^ 3 ^ 2\""));
        assertEquals(List.of(PREFIX + "Ouch, this expression can't be solved... \u00A7cDivision by zero!"), run("mcalc 1/0"));
        assertTrue(run("mcalc 2+").get(0).startsWith(PREFIX + "Ouch, this expression can't be solved... "));
    }

    @Test
    public void solvesWithVariables() throws Exception {
        assertEquals(List.of(PREFIX + "Here's the result: 13.0"), run("/mcalc \"x * y + 1\" --var x=3 y=4"));
    }

    @Test
    public void namesUndefinedVariable() throws Exception {
        List<String> replies = run("mcalc x+z --var x=1");
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).matches("\\Q" + PREFIX + "\\EOuch, .*\u00A7c.*'z'.*"));
    }
}
