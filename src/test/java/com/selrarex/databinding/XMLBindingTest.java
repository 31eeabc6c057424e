/*
 * Round-trips a project built in memory through XMLBinding, both as text and as compressed or
 * plain files. It checks that reading back restores equal text, the same object links between
 * model, fitting task and experimental curve, and identical computed viscosity values. Other tests
 * check that unreadable files give null without leaving models behind, that the closing paths of
 * Project.open and Project.newProject drop curves or stop after a cancelled save, and that
 * settings and licence objects survive saveToXMLFile and readFromXMLFile. The tests share global
 * state (fluid models, experimental curves, the compress setting), which clear() resets after each
 * test.
 */
package com.selrarex.databinding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selrarex.Project;
import com.selrarex.SelraRex;
import com.selrarex.fitting.Constraint;
import com.selrarex.fitting.FittingProperty;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.Frame;
import com.selrarex.gui.GuiTestSupport;
import com.selrarex.licensing.License;
import com.selrarex.models.FluidModel;
import com.selrarex.models.MixedParameterDefinition;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyType;
import com.selrarex.models.TemperatureDependence;
import com.selrarex.plot.Curve;
import com.selrarex.settings.Settings;
import com.selrarex.settings.SettingsManager;
import com.selrarex.wrapper.IntegrationMethod;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Project, settings and licence files written and read back through XMLBinding.
 */
public class XMLBindingTest {

    /**
     * Each test gets a fresh directory that JUnit deletes afterwards, so file names such as
     * project.rheo can be reused across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Models and experimental curves are held in global registries, so without this cleanup a
     * later test would see them; the compress setting is also restored because saveClearOpen
     * changes it.
     */
    @After
    public void clear() {
        FluidModel.deleteAll(this);
        // Iterates over a copy, so deleting curves cannot disturb the loop.
        for (Curve curve : new ArrayList<Curve>(Curve.getExperimentalCurves())) {
            Curve.deleteCurve(curve);
        }
        SettingsManager.getInstance().setCompressProjectFile(SettingsManager.getInstance().getDefaultCompressProjectFile());
    }

    /** One Giesekus mode, WLF, two properties and a fitting task with an experimental curve. */
    private static Project buildProject() throws Exception {
        FluidModel model = new FluidModel("Polymer");
        Mode mode = new Mode(ModeType.GIESEKUS, model);
        mode.setMaterialParameter("lambda", 2.5, false);
        mode.setMaterialParameter("alpha", 0.2, false);
        // Arrhenius receives a value but is never selected; only WLF becomes the model's
        // temperature dependence, which the read-back check expects.
        for (TemperatureDependence td : model.getAvailableTemperatureDependences()) {
            if (td.getType().equals("Arrhenius")) {
                td.setParameter("Ea", 4.5e4, false);
            } else if (td.getType().equals("WLF")) {
                td.setParameter("C1", 9.5, false);
                model.setTemperatureDependence(td);
            }
        }
        Property viscosity = new Property(PropertyType.STEADY_SHEAR_VISCOSITY, model);
        model.addProperty(viscosity);
        viscosity.setTemperature(330);
        // Twelve points is what the 24-value length check in saveClearOpen relies on.
        viscosity.setMixedParameterValue(MixedParameterDefinition.NBR_PTS, 12);
        Property growth = new Property(PropertyType.SHEAR_STRESS_GROWTH_COEFFICIENT, model);
        model.addProperty(growth);
        growth.setKinematicParameter(0, 3.0, false);
        growth.setOutputTypeSelected(growth.getPropertyType().getPropertyOutputsTypes().get(0), true);
        // Multi-ramp properties have no kinematic parameters until their count is set.
        Property ramp = new Property(PropertyType.MULTI_RAMP_SHEAR_STRESS, model);
        model.addProperty(ramp);
        ramp.setKinematicParameterCount(2);
        // Index 1 is the last of the two slots; its value 4.0 is checked after reading.
        ramp.setKinematicParameter(1, 4.0, false);

        FittingTask task = new FittingTask("Fit", model);
        model.addFittingTask(task);
        // The solver at index 1 is checked with assertSame after reading, so the stored choice
        // must map back to the same available solver object.
        task.setSelectedSolver(task.getAvailableSolvers().get(1));
        task.setKeepSolverSolution(false);
        // The mode's second constraint is made constrained with a maximum of 10, and the first
        // constraint of the temperature dependence is made free, so both kinds of fitting
        // constraint are written.
        Constraint constraint = task.getFittingModeFromMode(mode).getConstraints().get(1);
        constraint.setStateAsString("CONSTRAINED");
        constraint.setMaxSet(true);
        constraint.setMax(10.0);
        task.getFittingTemperatureDependence().getConstraints().get(0).setStateAsString("FREE");

        Curve curve = new Curve(Curve.EXPERIMENTAL_TYPE);
        curve.setName("measured");
        curve.add(0.1, 2.5e4, false);
        curve.add(1.0, 1.9e4, false);
        FittingProperty fitted = task.getFittingPropertyFromProperty(viscosity);
        // Attaching the experimental curve to the viscosity property is what lets saveClearOpen
        // check that the reloaded task points at the reloaded curve.
        fitted.setCurve(curve);
        fitted.setWeight(2.0);
        fitted.setErrorScale("Logarithmic");
        // The growth property stays in the model but is excluded from the fit, so an excluded
        // entry is also saved.
        task.getFittingPropertyFromProperty(growth).setIncludeInFitting(false);
        // None of the objects above are handed to a project explicitly; the test relies on them
        // being registered in the current project.
        return Project.getCurrentProject();
    }

    /** The viscosity curve as the program computes it (FluidModel.solveAndPlot, decoupled). */
    private static double[] viscosityCurve(FluidModel model) throws Exception {
        // Only the first property, the steady shear viscosity, is computed.
        Property property = model.getProperties().get(0);
        boolean first = true;
        for (Mode mode : model.getModes()) {
            // Passes first = true on the first mode's call only.
            property.solve(mode, model.getTemperatureDependence(), first);
            first = false;
        }
        // x and y are interleaved as x0, y0, x1, y1, and so on, so 12 points give 24 values.
        double[] xy = new double[2 * property.getCount()];
        for (int i = 0; i < property.getCount(); i++) {
            xy[2 * i] = property.getPropertyX(i);
            xy[2 * i + 1] = property.getPropertyY(i);
        }
        return xy;
    }

    private void saveClearOpen(boolean compress) throws Exception {
        SettingsManager.getInstance().setCompressProjectFile(compress);
        Project project = buildProject();
        String text = XMLBinding.getProjectAsTxt(project);
        // Serialising twice must give identical text; otherwise the later text comparisons could
        // fail for reasons that have nothing to do with reading.
        assertEquals("same project, same text", text, XMLBinding.getProjectAsTxt(project));
        // Computed before saving, to be compared exactly with the curve of the reloaded model.
        double[] curve = viscosityCurve(project.getFluidModels().get(0));
        assertEquals("12 points of x and y", 24, curve.length);

        File file = folder.newFile("project.rheo");
        XMLBinding.saveProject(text, file.getPath());
        try (FileInputStream in = new FileInputStream(file)) {
            // Gzip streams start with the bytes 0x1f 0x8b; because of &&, the second byte is read
            // only when the first matches, and a plain XML file already fails at the first byte.
            assertEquals("gzip magic number", compress, in.read() == 0x1f && in.read() == 0x8b);
        }
        clear();
        // The setting is flipped before reading, so openProject must recognise the format from the
        // file itself rather than from the setting.
        SettingsManager.getInstance().setCompressProjectFile(!compress);
        // Confirms that clear() removed the built model, so whatever is read next comes from the
        // file.
        assertTrue(FluidModel.getFluidModels().isEmpty());

        Project read = XMLBinding.openProject(file.getPath());
        assertEquals(text, XMLBinding.getProjectAsTxt(read));
        // The reloaded project gives back the saved text both when serialised again and as its
        // stored string.
        assertEquals(text, read.getProjectAsString());
        FluidModel model = read.getFluidModels().get(0);
        assertEquals("WLF", model.getTemperatureDependence().getType());
        assertEquals(4.0, model.getProperties().get(2).getKinematicParameter(1), 0);
        FittingTask task = model.getFittingTasks().get(0);
        // assertSame means the links are restored to the very objects of the reloaded model, not
        // to equal copies.
        assertSame(model.getModes().get(0), task.getFittingModes().get(0).getMode());
        assertSame(model.getProperties().get(0), task.getFittingProperties().get(0).getProperty());
        // The curve is found in the global experimental list, so reading registers it there again.
        assertSame(Curve.getExperimentalCurves().get(0), task.getFittingProperties().get(0).getCurve());
        assertSame(model.getTemperatureDependence(), task.getFittingTemperatureDependence().getTemperatureDependence());
        assertSame(task.getAvailableSolvers().get(1), task.getSelectedSolver());
        // A tolerance of 0 requires the reloaded parameters to reproduce the curve bit for bit.
        assertArrayEquals(curve, viscosityCurve(model), 0);
    }

    @Test
    public void compressedProjectRoundTrip() throws Exception {
        saveClearOpen(true);
    }

    @Test
    public void plainProjectRoundTrip() throws Exception {
        saveClearOpen(false);
    }

    @Test
    public void unreadableProjectGivesNullAndLeavesNothingBehind() throws Exception {
        File file = folder.newFile("broken.rheo");
        // XML cut off inside an unclosed mode element.
        Files.write(file.toPath(), "<project><fluid-model name=\"Half\"><mode type=\"Maxwell\"".getBytes(StandardCharsets.UTF_8));
        int models = FluidModel.getFluidModels().size();
        assertNull(XMLBinding.openProject(file.getPath()));
        // A failed read leaves the number of registered models unchanged.
        assertEquals(models, FluidModel.getFluidModels().size());
        // The failed read shows a message dialog; it is closed here so that later tests do not run
        // into it.
        closeMessage();
    }

    /** The message is queued on the event thread; once it shows, close it. */
    private static void closeMessage() throws Exception {
        // The empty task returns only after events queued before it have run, so the message is
        // already open when the second task disposes every JDialog.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog) {
                        window.dispose();
                    }
                }
            }
        });
    }

    /** New Project and an Open that fails close the project: its curves go, and no save overwrites its file. */
    @Test
    public void closedProjectLeavesNoCurveAndAFailedOpenANewProject() throws Exception {
        // Initialised at most once per JVM, as StartTest does.
        if (!SelraRex.isInitialised()) {
            SelraRex.initialise();
        }
        SwingUtilities.invokeAndWait(() -> Frame.builFrame());
        File file = folder.newFile("saved.rheo");
        Project built = buildProject();
        built.setProjectAsString(XMLBinding.getProjectAsTxt(built));
        XMLBinding.saveProject(built.getProjectAsString(), file.getPath());
        SwingUtilities.invokeAndWait(() -> Project.open(file.getPath()));
        // Opening the saved file registers its single experimental curve.
        assertEquals(1, Curve.getExperimentalCurves().size());
        SwingUtilities.invokeAndWait(() -> Project.newProject());
        assertTrue(Curve.getExperimentalCurves().isEmpty());

        SwingUtilities.invokeAndWait(() -> Project.open(file.getPath()));
        File broken = folder.newFile("broken2.rheo");
        // newFile creates an empty file, so this open fails even though it directly follows a
        // successful open of saved.rheo.
        SwingUtilities.invokeAndWait(() -> Project.open(broken.getPath()));
        closeMessage();
        // After the failed open, no curve remains and the current project has no file path, so no
        // later save can overwrite saved.rheo.
        assertTrue(Curve.getExperimentalCurves().isEmpty());
        assertNull(Project.getCurrentProject().getAbsoluteFilePath());
    }

    /** Yes to saving a never-saved project, then Cancel in the file chooser: Open and New Project stop there. */
    @Test
    public void cancelledSaveOnCloseKeepsTheProject() throws Exception {
        if (!SelraRex.isInitialised()) {
            SelraRex.initialise();
        }
        SwingUtilities.invokeAndWait(() -> Frame.builFrame());
        Project project = buildProject();
        // Without a path the project counts as never saved, so answering Yes to saving opens a
        // file chooser.
        project.setAbsoluteFilePath(null);
        File other = folder.newFile("other.rheo");
        // Both closing actions are run in turn through the same Yes-then-Cancel sequence.
        for (Runnable close : new Runnable[] {() -> Project.open(other.getPath()), Project::newProject}) {
            // invokeLater rather than invokeAndWait, because the action waits in modal dialogs
            // that this thread must answer.
            SwingUtilities.invokeLater(close);
            GuiTestSupport.answerMessage("Yes");
            JDialog chooser = GuiTestSupport.dialog();
            SwingUtilities.invokeAndWait(() -> GuiTestSupport.find(chooser, JFileChooser.class).get(0).cancelSelection());
            GuiTestSupport.closed(chooser);
            // After the cancel, the same project object and its single model are still current.
            assertSame(project, Project.getCurrentProject());
            assertEquals(1, FluidModel.getFluidModels().size());
        }
    }

    @Test
    public void settingsAndLicenceFilesRoundTrip() throws Exception {
        Settings settings = new Settings();
        // Each boolean is flipped from the value a new Settings holds, so a reader that ignored
        // the field and kept that value would fail the matching assertion.
        settings.setFileHistoryEnabled(!settings.getFileHistoryEnabled());
        settings.setMaxFileHistory(7);
        settings.setRheoFileAssociation(!settings.getRheoFileAssociation());
        settings.setCompressProjectFile(!settings.getCompressProjectFile());
        settings.setConfirmCurveDelete(!settings.getConfirmCurveDelete());
        settings.setConfirmModelDelete(!settings.getConfirmModelDelete());
        settings.setConfirmModeDelete(!settings.getConfirmModeDelete());
        settings.setConfirmFittingTaskDelete(!settings.getConfirmFittingTaskDelete());
        settings.setConfirmPropertyDelete(!settings.getConfirmPropertyDelete());
        settings.setShowMarkerOnModelCurves(!settings.getShowMarkerOnModelCurves());
        // The second enum constant is used, so the check covers a value other than the first.
        settings.setIntegrationMethod(IntegrationMethod.values()[1]);
        String path = new File(folder.getRoot(), "settings.xml").getPath();
        XMLBinding.saveToXMLFile(settings, path);
        Settings read = (Settings) XMLBinding.readFromXMLFile(path);
        assertEquals(settings.getFileHistoryEnabled(), read.getFileHistoryEnabled());
        assertEquals(7, read.getMaxFileHistory());
        assertEquals(settings.getRheoFileAssociation(), read.getRheoFileAssociation());
        assertEquals(settings.getCompressProjectFile(), read.getCompressProjectFile());
        assertEquals(settings.getConfirmCurveDelete(), read.getConfirmCurveDelete());
        assertEquals(settings.getConfirmModelDelete(), read.getConfirmModelDelete());
        assertEquals(settings.getConfirmModeDelete(), read.getConfirmModeDelete());
        assertEquals(settings.getConfirmFittingTaskDelete(), read.getConfirmFittingTaskDelete());
        assertEquals(settings.getConfirmPropertyDelete(), read.getConfirmPropertyDelete());
        assertEquals(settings.getShowMarkerOnModelCurves(), read.getShowMarkerOnModelCurves());
        assertEquals(settings.getIntegrationMethod(), read.getIntegrationMethod());

        License license = new License("Ann Lee", "Lab", "ann@example.org", new Date(1893456000000L), "SelraRex", "STUDENT");
        license.setSignature("c2lnbmF0dXJl");
        path = new File(folder.getRoot(), "license.xml").getPath();
        XMLBinding.saveToXMLFile(license, path);
        License readLicense = (License) XMLBinding.readFromXMLFile(path);
        // The licence check compares only the key and the signature.
        assertEquals(license.getLicenseKey(), readLicense.getLicenseKey());
        assertEquals(license.getSignature(), readLicense.getSignature());

        // Both a file that is not XML and a file that does not exist give null rather than an
        // exception.
        Files.write(new File(path).toPath(), "not xml".getBytes(StandardCharsets.UTF_8));
        assertNull(XMLBinding.readFromXMLFile(path));
        assertNull(XMLBinding.readFromXMLFile(new File(folder.getRoot(), "missing.xml").getPath()));
    }
}
