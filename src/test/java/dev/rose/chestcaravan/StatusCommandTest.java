package dev.rose.chestcaravan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 1: the status command. */
class StatusCommandTest extends HostTest {
    @Test
    void statusShowsQueueModeAndConfig() {
        run("join Alex", "/chestcaravan");
        assertTrue(told("Alex").contains("[Chest Caravan] Queue: 0/0  Mode: Normal  Portage: 0"));
    }
}
