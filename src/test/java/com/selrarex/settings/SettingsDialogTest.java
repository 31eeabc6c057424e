/*
 * Drives the settings dialog through its named controls against a temporary user.home, which
 * replaces the real one before any test and is switched back after all of them. One test checks
 * that Cancel leaves the edited object, the current settings and the settings file untouched, that
 * OK makes the edited object the current settings and stores its changes, and that Reset then OK
 * brings the defaults back. The other turns the .rheo association on and then off, and checks the
 * desktop files under the data home and what AssociationService reads back.
 */
package com.selrarex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.click;
import static com.selrarex.gui.GuiTestSupport.named;

import com.selrarex.gui.SettingsDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JSpinner;

import org.jdesktop.jdic.filetypes.AssociationService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File &gt; Settings as the program opens it (SettingsManager.getInstanceForEdit), driven through
 * its buttons without showing it; settings.xml and the .rheo association go to a temporary home.
 */
public class SettingsDialogTest {

    /**
     * A ClassRule because useTemporaryHome, a BeforeClass method, needs the folder's root. A
     * per-test Rule would not be created yet at that point.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    private static String realHome;
    private static Settings realSettings;

    @BeforeClass
    public static void useTemporaryHome() {
        realHome = System.getProperty("user.home");
        // Taken while user.home still names the real home, so restoreHome can make these settings
        // current again.
        realSettings = SettingsManager.getInstance();
        // From here on both settings.xml and, when XDG_DATA_HOME is unset, the association files
        // resolve under the temporary folder.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @AfterClass
    public static void restoreHome() {
        // Runs before user.home is switched back, so this call still sees the temporary home.
        SettingsManager.updateSettings(realSettings, false);
        System.setProperty("user.home", realHome);
    }

    /**
     * The expected place of the settings file: <temporary home>/.selrarex/settings.xml.
     */
    private static File settingsFile() {
        return new File(home.getRoot(), ".selrarex" + File.separator + "settings.xml");
    }

    @Test
    public void okStoresTheSettingsAndCancelChangesNothing() throws Exception {
        Settings edited = SettingsManager.getInstanceForEdit();
        boolean confirm = edited.getConfirmCurveDelete();
        // Read before the dialog, so the Cancel step can show the file was not rewritten. If the
        // file does not exist yet, lastModified gives 0 both times.
        long written = settingsFile().lastModified();
        SettingsDialog dialog = new SettingsDialog(null, edited);
        // Toggled and then cancelled: the edited object and the current settings must both keep
        // the old value.
        click(dialog, "confirmCurveDelete");
        click(dialog, "cancel");
        assertEquals(confirm, edited.getConfirmCurveDelete());
        assertEquals(confirm, SettingsManager.getInstance().getConfirmCurveDelete());
        assertEquals(written, settingsFile().lastModified());

        dialog = new SettingsDialog(null, edited);
        click(dialog, "confirmCurveDelete");
        click(dialog, "compressProjectFile");
        // Set on the spinner found by its name, since no button changes it.
        named(dialog, JSpinner.class, "maxFileHistory").setValue(9);
        click(dialog, "ok");
        // After OK the edited object itself is the current settings, not a copy of it.
        assertSame(edited, SettingsManager.getInstance());
        // A fresh edit copy shows what OK stored. The confirm flag is flipped, the history is 9,
        // and compressProjectFile matches the edited object whichever way the click turned it.
        Settings reread = SettingsManager.getInstanceForEdit();
        assertEquals(!confirm, reread.getConfirmCurveDelete());
        assertEquals(edited.getCompressProjectFile(), reread.getCompressProjectFile());
        assertEquals(9, reread.getMaxFileHistory());

        dialog = new SettingsDialog(null, reread);
        // Reset then OK must bring all three fields changed above back to the values of
        // getDefaultSettings.
        click(dialog, "reset");
        click(dialog, "ok");
        Settings defaults = SettingsManager.getDefaultSettings();
        assertEquals(defaults.getConfirmCurveDelete(), SettingsManager.getInstance().getConfirmCurveDelete());
        assertEquals(defaults.getMaxFileHistory(), SettingsManager.getInstanceForEdit().getMaxFileHistory());
        assertEquals(defaults.getCompressProjectFile(), SettingsManager.getInstanceForEdit().getCompressProjectFile());
    }

    @Test
    public void turningTheAssociationOnAndOffWritesAndRemovesItsFiles() throws Exception {
        String xdg = System.getenv("XDG_DATA_HOME");
        // The same data home AssociationService uses: $XDG_DATA_HOME when set, else
        // <user.home>/.local/share, here inside the temporary folder.
        File data = xdg != null && !xdg.isEmpty() ? new File(xdg) : new File(home.getRoot(), ".local/share");
        File mime = new File(data, "mime/packages/x-rheo.xml");
        File desktop = new File(data, "applications/x-rheo.desktop");
        // Starting from the defaults leaves the association off, so the first click below turns it
        // on.
        SettingsManager.updateSettings(SettingsManager.getDefaultSettings());
        assertFalse(SettingsManager.getInstance().getRheoFileAssociation());

        // started as "java -jar target/selrarex.jar": the entry starts it from any folder
        String classPath = System.getProperty("java.class.path");
        System.setProperty("java.class.path", "target/selrarex.jar");
        SettingsDialog dialog = new SettingsDialog(null, SettingsManager.getInstanceForEdit());
        click(dialog, "rheoFileAssociation");
        // The class path is put back in finally, so a failing OK does not leave the faked value
        // for later code.
        try {
            click(dialog, "ok");
        } finally {
            System.setProperty("java.class.path", classPath);
        }
        assertTrue(new String(Files.readAllBytes(mime.toPath()), StandardCharsets.UTF_8).contains("*.rheo"));
        // The entry runs the absolute jar path with -cp and the main class. %f is the file
        // placeholder that AssociationService puts in place of %1.
        assertTrue(new String(Files.readAllBytes(desktop.toPath()), StandardCharsets.UTF_8).contains(
                "-cp \"" + new File("target/selrarex.jar").getAbsolutePath() + "\" com.selrarex.Main %f"));
        assertNotNull(new AssociationService().getFileExtensionAssociation(".rheo"));

        // A second click turns the association off again. OK must then delete both files, and
        // reading back must give null.
        dialog = new SettingsDialog(null, SettingsManager.getInstanceForEdit());
        click(dialog, "rheoFileAssociation");
        click(dialog, "ok");
        assertFalse(mime.exists());
        assertFalse(desktop.exists());
        assertNull(new AssociationService().getFileExtensionAssociation(".rheo"));
    }
}
