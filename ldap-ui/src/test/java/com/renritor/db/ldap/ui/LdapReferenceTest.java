/*
 * Starts the in-memory directory once through the LdapDataSourceTest helpers, connects to it, and
 * keeps the ou=groups node for all tests. Each test follows a DN value to its entry by one route:
 * a command handler on a navigator selection, a hyperlink adapter on the value, or an action hint
 * on a result cell. openedEditors then runs pending jobs and UI events until both are quiet, and
 * lists and closes the editor windows. closeEditors closes any visible shell after each test, so
 * one test's windows never reach the next test's list.
 */
package com.renritor.db.ldap.ui;

import static com.renritor.db.ldap.LdapDataSourceTest.BASE;
import static com.renritor.db.ldap.LdapDataSourceTest.MONITOR;
import static com.renritor.db.ldap.LdapDataSourceTest.attribute;
import static com.renritor.db.ldap.LdapDataSourceTest.child;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.ldap.LdapDataSourceTest;
import com.renritor.db.ldap.model.LdapDataSource;
import com.renritor.db.ldap.model.LdapDirectoryNode;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.ISources;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDValueRow;
import org.jkiss.dbeaver.model.data.hints.DBDValueHint;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;

import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.data.DBDValueHintActionHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The three routes from a DN value to its entry's editor (on the "Attributes" folder), against the
 * example directory; run on a display (Xvfb).
 */
class LdapReferenceTest {
    /**
     * Shared by every test; set in start and released in stop.
     */
    static InMemoryDirectoryServer server;
    static DataSourceDescriptor container;
    static LdapDataSource dataSource;
    static LdapDirectoryNode groups;

    @BeforeAll
    static void start() throws Exception {
        server = LdapDataSourceTest.startServer();
        container = LdapDataSourceTest.container(server, "secret");
        dataSource = (LdapDataSource) container.connect(MONITOR);
        // The ou=groups node is looked up under the first directory root.
        groups = child(dataSource.getDirectoryRoots(MONITOR).getFirst(), "ou=groups");
    }

    @AfterAll
    static void stop() {
        container.disconnect();
        // The argument true also closes client connections that are still open.
        server.shutDown(true);
    }

    @AfterEach
    void closeEditors() {
        // Covers windows a failing test left behind, since openedEditors never ran to close them.
        for (Shell shell : Display.getDefault().getShells()) {
            if (shell.isVisible()) {
                shell.close();
            }
        }
    }

    @Test
    void handlerOpensTheEntryOfTheSelectedMember() throws Exception {
        // Selected in the navigator, as nodes.
        var member = new DBNDatabaseNode(attribute(child(groups, "cn=admins"), "member"));
        // The tester accepts member, which holds DNs, and rejects cn, which holds plain text.
        var tester = new LdapReferencePropertyTester();
        assertTrue(tester.test(member, "reference", new Object[0], true));
        assertFalse(tester.test(new DBNDatabaseNode(attribute(child(groups, "cn=admins"), "cn")), "reference", new Object[0], true));

        // The context supplies the current selection and the active workbench window, as a menu
        // command would receive them.
        EvaluationContext context = new EvaluationContext(null, member);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(member));
        context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, UIUtils.getActiveWorkbenchWindow());
        new LdapReferenceHandler().execute(new ExecutionEvent(null, Map.of(), null, context));
        // Alice is the member of admins, so her entry's editor opens on its Attributes folder.
        assertEquals(List.of("uid=alice: Attributes"), openedEditors());
    }

    @Test
    void hyperlinkOnMemberValuesOpensTheEntry() throws Exception {
        var factory = new LdapReferenceAdapterFactory();
        // A plain-text value gets no hyperlink adapter.
        assertNull(factory.getAdapter(attribute(child(groups, "cn=admins"), "cn").getDisplayValue(), IHyperlink.class));
        LdapDirectoryNode people = child(dataSource.getDirectoryRoots(MONITOR).getFirst(), "ou=people");
        // aliasedObjectName holds a DN, so its value gets a link too.
        assertNotNull(factory.getAdapter(attribute(child(people, "cn=head"), "aliasedObjectName").getDisplayValue(), IHyperlink.class));
        IHyperlink link = factory.getAdapter(attribute(child(groups, "cn=admins"), "member").getDisplayValue(), IHyperlink.class);
        // The link text is the member's full DN under the base.
        assertEquals("uid=alice,ou=people," + BASE, link.getHyperlinkText());
        link.open();
        assertEquals(List.of("uid=alice: Attributes"), openedEditors());
    }

    @Test
    void cellHintOpensTheEntryOrShowsTheReferenceError() throws Exception {
        // Reads cn and member of each groupOfNames entry through the driver, so the hint provider
        // sees member values as a result set returns them.
        Map<Object, Object> members = new HashMap<>();
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(MONITOR, dataSource, "Query");
             JDBCStatement statement = session.createStatement();
             var rows = statement.executeQuery("SELECT cn, member FROM groupOfNames")) {
            while (rows.next()) {
                members.put(rows.getObject("cn"), rows.getObject("member"));
            }
        }
        var provider = new LdapReferenceHintProvider();
        var binding = new DBDAttributeBinding(dataSource);
        // Asks for action hints on the admins members; a plain string such as "alice" gets null
        // instead.
        DBDValueHint[] admins = provider.getCellHints(null, binding, new DBDValueRow() { }, members.get("admins"),
            EnumSet.of(DBDValueHint.HintType.ACTION), 0);
        assertNull(provider.getCellHints(null, binding, new DBDValueRow() { }, "alice", EnumSet.of(DBDValueHint.HintType.ACTION), 0));
        assertEquals("Open uid=alice,ou=people," + BASE, admins[0].getHintDescription());
        // The action takes its shell from this supplier.
        Shell results = new Shell(Display.getDefault());
        ((DBDValueHintActionHandler) admins[0]).performAction(() -> results, null, 0);
        assertEquals(List.of("uid=alice: Attributes"), openedEditors());

        // The member value of former names uid=dave, which is absent from the directory.
        DBDValueHint[] former = provider.getCellHints(null, binding, new DBDValueRow() { }, members.get("former"),
            EnumSet.of(DBDValueHint.HintType.ACTION), 0);
        // System.err is redirected so the reported error can be compared, then restored in finally
        // even if an assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errors, true));
        try {
            ((DBDValueHintActionHandler) former[0]).performAction(() -> results, null, 0);
            // No editor opens for the missing entry.
            assertEquals(List.of(), openedEditors());
        } finally {
            System.setErr(err);
        }
        // The reported text is the outer prefix followed by the nested message that names the
        // missing DN.
        assertEquals("Cannot open referenced entry: Cannot open uid=dave,ou=people," + BASE
            + ": The referenced entry was not found or is not visible in the directory", errors.toString().trim());
    }

    /** Runs the jobs and the UI until both are done; the visible editor windows and their folders. */
    static List<String> openedEditors() throws InterruptedException {
        // Job idleness is read before each dispatch. The loop ends only on a pass where the job
        // manager was idle and no UI event was waiting; otherwise it sleeps 10 ms while jobs run.
        Display display = Display.getDefault();
        while (true) {
            boolean idle = Job.getJobManager().isIdle();
            if (!display.readAndDispatch()) {
                if (idle) {
                    break;
                }
                Thread.sleep(10);
            }
        }
        List<String> editors = new ArrayList<>();
        for (Shell shell : display.getShells()) {
            // A window counts as an editor when its first child is a TabFolder. The entry is its
            // title and selected tab, e.g. "uid=alice: Attributes", and the window is closed so a
            // later call does not count it again.
            if (shell.isVisible() && shell.getChildren()[0] instanceof TabFolder folders) {
                editors.add(shell.getText() + ": " + folders.getSelection()[0].getText());
                shell.close();
            }
        }
        return editors;
    }
}
