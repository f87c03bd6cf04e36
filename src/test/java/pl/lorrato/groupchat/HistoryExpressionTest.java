/*
 * Checks the query language of history -q against six seeded messages whose senders, groups and
 * dates are fixed, so each expression has one exact expected list. The first test maps expressions
 * to the messages they should select, shown newest first. The second maps malformed or
 * unresolvable expressions to the one reply line each should produce, and ends with a permission
 * refusal. Both tests start the server and seed the same data before querying.
 */
package pl.lorrato.groupchat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The queries of /groupchat history -q (the same expressions select messages for deletehistory). */
class HistoryExpressionTest extends GroupChatTestSupport {

    /**
     * Runs the query as Alice, the operator in the seeded data, and waits before the texts shown
     * in the window are collected.
     */
    private List<String> query(String expression) {
        return shown(text("as Alice groupchat history -q " + expression, "wait 1"));
    }

    /**
     * Timestamps run one day apart from 2020-01-01 to 2020-01-06, so each text names sender and
     * order. a1 and a3 are Alice's and the b messages are Bob's; a1, b2 and b6 are in team and the
     * rest in club. Alice is made operator, so every query runs with full rights.
     */
    private void seedSixMessages() {
        run("join Alice", "join Bob", "op Alice", "as Alice groupchat create team", "as Bob groupchat create club");
        seed("Alice", "team", "2020-01-01 10:00", "a1");
        seed("Bob", "team", "2020-01-02 10:00", "b2");
        seed("Alice", "club", "2020-01-03 10:00", "a3");
        seed("Bob", "club", "2020-01-04 10:00", "b4");
        seed("Bob", "club", "2020-01-05 10:00", "b5");
        seed("Bob", "team", "2020-01-06 10:00", "b6");
    }

    @Test
    void queriesSelectBySenderGroupIdsAndDates() {
        start();
        seedSixMessages();
        String out = text("as Alice groupchat history -q ALL", "wait 2");
        assertEquals(List.of("b6", "b5", "b4", "a3", "b2", "a1"), shown(out));
        // Seconds are added to the stored minute-precision time when it is shown.
        assertContains(out, "PAPER \"2020-01-03 10:00:00\" | From Alice in club | a3");

        List<Message> all = storage().getAllMessagesFromHistory();
        Map<String, List<String>> cases = new LinkedHashMap<>();
        // Storage lists messages newest first, so indexes 5 and 3 are a1 and a3; an ID list is the
        // one case here expected oldest first.
        cases.put(all.get(5).getId() + "," + all.get(3).getId(), List.of("a1", "a3"));
        cases.put("Alice ALL", List.of("a3", "a1"));
        cases.put("Bob,club ALL", List.of("b5", "b4"));
        // Both ends are inclusive: the range from Jan 2 00:00 to Jan 4 10:00 takes b2, a3 and b4,
        // and b4 lies exactly on the end time.
        cases.put("RANGE 2020-01-02_00:00 2020-01-04_10:00", List.of("b4", "a3", "b2"));
        // BEFORE and AFTER exclude the given instant while TO and SINCE include it, so b4 at Jan 4
        // 10:00 appears only under TO and SINCE; TO also accepts the form with seconds.
        cases.put("BEFORE 2020-01-04_10:00", List.of("a3", "b2", "a1"));
        cases.put("TO 2020-01-04_10:00:00", List.of("b4", "a3", "b2", "a1"));
        cases.put("AFTER 2020-01-04_10:00", List.of("b6", "b5"));
        cases.put("SINCE 2020-01-04_10:00", List.of("b6", "b5", "b4"));
        cases.put("Bob BEFORE 2020-01-04_10:00", List.of("b2"));
        cases.put("Bob TO 2020-01-04_10:00", List.of("b4", "b2"));
        cases.put("Bob AFTER 2020-01-04_10:00", List.of("b6", "b5"));
        cases.put("Bob SINCE 2020-01-04_10:00", List.of("b6", "b5", "b4"));
        cases.put("Bob,team BEFORE 2020-01-04_10:00", List.of("b2"));
        cases.put("Bob,club TO 2020-01-04_10:00", List.of("b4"));
        cases.put("Bob,club AFTER 2020-01-04_10:00", List.of("b5"));
        cases.put("Bob,club SINCE 2020-01-04_10:00", List.of("b5", "b4"));
        cases.put("Bob RANGE 2020-01-02_10:00 2020-01-05_10:00", List.of("b5", "b4", "b2"));
        // Only b4 is both a club message from Bob and earlier than Jan 4 23:59; a3 is in club but
        // comes from Alice.
        cases.put("Bob,club RANGE 2020-01-01_00:00 2020-01-04_23:59", List.of("b4"));
        cases.forEach((expression, expected) -> assertEquals(expected, query(expression), expression));
    }

    @Test
    void invalidQueriesAreExplained() {
        start();
        seedSixMessages();
        String date = "[to Alice] [GroupChat] Invalid date and time. Use one of these formats: yyyy-MM-dd_HH:mm:ss, yyyy-MM-dd_HH:mm";
        String player = "[to Alice] [GroupChat] The player in the query was not found.";
        String group = "[to Alice] [GroupChat] The group in the query doesn't exist.";
        String expression = "[to Alice] [GroupChat] Invalid query. Type /groupchat deletehistory to see the query syntax.";
        Map<String, String> cases = new LinkedHashMap<>();
        cases.put("BEFORE 2020-13-01_10:00", date);
        cases.put("Bob AFTER yesterday", date);
        // The end date lacks its time part, which neither accepted format allows.
        cases.put("RANGE 2020-01-01_00:00 2020-01-02", date);
        cases.put("Bob,club RANGE 2020-01-01_00:00 soon", date);
        cases.put("Nobody ALL", player);
        cases.put("Nobody SINCE 2020-01-01_00:00", player);
        cases.put("Nobody,club RANGE 2020-01-01_00:00 2020-01-02_00:00", player);
        cases.put("Bob,nosuch ALL", group);
        cases.put("Bob,nosuch TO 2020-01-01_00:00", group);
        cases.put("Bob,nosuch RANGE 2020-01-01_00:00 2020-01-02_00:00", group);
        cases.put("LATER 2020-01-01_00:00", expression);
        // Three comma-separated names make no valid sender-and-group prefix.
        cases.put("Bob,club,team ALL", expression);
        cases.put("Bob LATER 2020-01-01_00:00", expression);
        cases.put("Bob,club LATER 2020-01-01_00:00", expression);
        cases.put("Bob FROM 2020-01-01_00:00 2020-01-02_00:00", expression);
        cases.put("Bob RANGE 2020-01-01_00:00 2020-01-02_00:00 more", expression);
        cases.put("1,x", "[to Alice] [GroupChat] Invalid message ID. Use numbers separated by commas, for example 12,15,20.");
        // Only the second output line is compared, since it holds the reply to Alice; the query
        // itself labels a failed assertion.
        cases.forEach((query, answer) -> assertEquals(answer, text("as Alice groupchat history -q " + query).split("\n")[1], query));
        // Bob is not operator, unlike Alice, so even the plainest query is refused.
        assertContains(text("as Bob groupchat history -q ALL"), "[to Bob] [GroupChat] You don't have permission to do that.");
    }
}
