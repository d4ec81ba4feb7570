package com.talribex.common.servergroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.Environment;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerGroupManagerTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    @Test
    void groupsSurviveSaveAndLoad() throws Exception {
        ServerGroupManager manager = new ServerGroupManager(Environment.getEnv());
        ServerGroup prod = manager.addGroup("Prod", manager.getRoot());
        ServerGroup eu = manager.addGroup("EU", prod);
        manager.addGroup("Test", manager.getRoot());
        // A group cannot move into its own subgroup.
        manager.move(eu, prod);
        assertSame(manager.getRoot(), prod.getParent());
        manager.saveServerGroups();

        ServerGroupManager loaded = new ServerGroupManager(Environment.getEnv());
        loaded.loadServerGroups();
        ServerGroup loadedEu = loaded.getGroup(eu.getId());
        assertEquals(List.of("", "Prod", "EU"), loadedEu.path().stream().map(g -> g.isRoot() ? "" : g.getName()).toList());
        assertEquals(2, loaded.getRoot().getChildGroups().size());
        assertTrue(loaded.addGroup("New", loadedEu).getId() > eu.getId());
    }
}
