/*
 * Drives the whole app with TestFX. A local HTTP server starts once per class, and each test
 * launches MementoApp as user alice on a fresh copy of data/sample.json in a temporary folder.
 * Tests reload that file to check what was saved.
 */
package com.ixvara.mementofx;

import static javafx.scene.input.KeyCode.ENTER;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvara.mementofx.controllers.SQLExplorerTabController;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.*;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;

import java.net.ServerSocket;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.*;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.*;
import org.testfx.util.WaitForAsyncUtils;

// The program on a copy of the sample data, against the stub server.
class MementoAppTest extends FxRobot {
    Path data;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and closing the socket frees it for the
        // server.
        ServerSocket free = new ServerSocket(0);
        free.close();
        int port = free.getLocalPort();
        // The server class is found by name on the test class path, and its main is started with
        // the port.
        Class.forName("MementoServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {"" + port});
        // These are set before any app starts, and MementoAPI reads them on each call.
        System.setProperty("memento.server", "http://localhost:" + port);
        System.setProperty("memento.user", "alice");
    }

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        // The database is replaced before launch so every part of the app uses the copy. data
        // keeps its path for reloading.
        Database.DB = Database.load(data = Files.copy(Path.of("data/sample.json"), dir.resolve("m.json")));
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(MementoApp.class);
    }

    @AfterEach
    void stop() throws Exception {
        FxToolkit.cleanupApplication(MementoApp.app);
    }

    static void fx(Runnable action) throws Exception {
        // Runs on the FX thread and waits, so an exception there fails the test.
        WaitForAsyncUtils.asyncFx(action).get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls the condition and fails with a timeout after 10 seconds.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, condition);
    }

    List<String> links(String box) {
        // Returns the link texts inside the given container, in scene order.
        return lookup(box + " .hyperlink").queryAllAs(Hyperlink.class).stream().map(Hyperlink::getText).toList();
    }

    @Test
    void homeShowsAccountAndLibrariesAndOpensOne() throws Exception {
        assertEquals("Welcome, Alice Martin", lookup("#welcome_user_label").queryLabeled().getText());
        assertEquals("1 GB used (15%) of 10 GB", lookup("#storage_size").queryLabeled().getText());
        assertEquals(List.of("Contacts", "Books"), links("#recentContentLayout"));
        assertEquals(List.of("Contacts"), links("#favoritesContentLayout"));

        clickOn("Books");
        TableView<Entry> table = lookup(".table-view").query();
        // Rows arrive from a background query, so the test waits for them.
        waitFor(() -> table.getItems().size() == 3);
        assertEquals(6, table.getColumns().size()); // open, then the fields but the hidden one
        WaitForAsyncUtils.waitForFxEvents();
        clickOn(".table-view .button");
        assertTrue(lookup("lent").tryQuery().isPresent()); // the entry window shows the notes too
        // Reads the file again to check that opening Books saved it as the latest access.
        Map<String, Long> times = Database.load(data).librariesAccessTime();
        assertEquals(Collections.max(times.values()), times.get("books"));
    }

    @Test
    void newLibrariesAndSearch() throws Exception {
        clickOn("New blank library").write("Games").type(ENTER);
        // ENTER takes the preselected first template.
        clickOn("From a template").type(ENTER);
        // The server makes a library named Wines with the text fields name and region from this
        // text.
        clickOn("With AI").write("Wines: name, region").type(ENTER);
        assertEquals(List.of("Wines", "Movies", "Games", "Contacts", "Books"), links("#recentContentLayout"));
        List<String> libraries = Database.load(data).libraries().values().stream().map(l -> l.getTitle() + l.getFields().stream().map(FieldTemplate::getTitle).toList()).toList();
        assertTrue(libraries.containsAll(List.of("Games[]", "Movies[title, year, watched]", "Wines[name, region]")));

        clickOn("#searchTextField").write("DUNE").type(ENTER);
        assertEquals(List.of("Books: Dune, Frank Herbert, 1965, 4.5, true, lent", "Contacts: Ana Dune, 555-0199"),
                lookup(".list-view").queryListView().getItems());
        doubleClickOn("Contacts: Ana Dune, 555-0199");
        assertTrue(lookup("555-0199").tryQuery().isPresent());
    }

    static void run(SQLExplorerTabController tab, String sql) throws Exception {
        // Both steps run on the FX thread, and the wait ends when the progress indicator is
        // hidden.
        fx(() -> { tab.codeArea.replaceText(sql); tab.run(); });
        waitFor(() -> !tab.progress.isVisible());
    }

    @Test
    void queries() throws Exception {
        // The explorer view is loaded on its own, with no window.
        SQLExplorerTabController tab = new FXMLLoaderHelper<SQLExplorerTabController>("/views/sql_explorer_tab.fxml").getController();
        fx(() -> tab.init(Database.DB.libraries().get("books"), ""));
        run(tab, "select * from books where \"year\" > 1900");
        // The binding is taken once here and checked again below, so it must follow later results.
        BooleanBinding haveResult = tab.isHaveResult();
        assertEquals(2, tab.getResult().size());
        assertTrue(haveResult.get() && tab.isHaveEntriesResult().get());
        assertEquals(5, tab.getFieldColumns().size());

        fx(() -> ((Menu) tab.codeArea.getContextMenu().getItems().get(0)).getItems().get(0).fire());
        assertTrue(tab.getCode().endsWith("1900\"author\""));

        run(tab, "select count(*) from contacts");
        // count(*) comes from no table, so the row belongs to no library, and H2 returns the count
        // as a Long.
        assertEquals(2L, tab.getResult().get(0).getFields().get(0).value());
        assertFalse(tab.isHaveEntriesResult().get());

        run(tab, "select * from books where 1 = 0");
        assertFalse(haveResult.get());

        run(tab, "selec 1");
        assertTrue(tab.errorLabel.getText().contains("Syntax error"));
        assertFalse(tab.resultTable.isVisible());
    }

    @Test
    void upgradeTab() throws Exception {
        clickOn("Full version");
        assertEquals("Current plan: Pro", lookup("#currentPlan").queryLabeled().getText());
        WebView web = lookup(".web-view").query();
        // Reads the page text on the FX thread, as WebEngine requires. The check is true while the
        // Pro plan is marked as the user's.
        Callable<Boolean> individual = () -> WaitForAsyncUtils.asyncFx(() -> web.getEngine().executeScript("document.body.textContent").toString().contains("Pro (your")).get();
        waitFor(individual);
        clickOn("#teamButton");
        waitFor(() -> !individual.call());
        clickOn("#goBackButton");
        waitFor(individual);
        assertTrue(lookup("#goBackButton").query().isDisabled());
    }
}
