/*
 * Drives the model-editing jobs through one main frame shown for the whole class. Tests create
 * FluidModels, select nodes of the models tree to bring up their cards, fire FluidModelActions and
 * answer the modal dialogs those actions show. Actions that open a modal dialog are queued with
 * later, so the event thread can sit in the dialog while the test thread finds and answers it.
 * Actions that show no dialog run with act and are waited for. user.home points at a temporary
 * folder for the class, and FluidModel.deleteAll runs after each test.
 */
package com.selrarex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.act;
import static com.selrarex.gui.GuiTestSupport.answer;
import static com.selrarex.gui.GuiTestSupport.answerMessage;
import static com.selrarex.gui.GuiTestSupport.button;
import static com.selrarex.gui.GuiTestSupport.click;
import static com.selrarex.gui.GuiTestSupport.closed;
import static com.selrarex.gui.GuiTestSupport.dialog;
import static com.selrarex.gui.GuiTestSupport.edt;
import static com.selrarex.gui.GuiTestSupport.find;
import static com.selrarex.gui.GuiTestSupport.later;
import static com.selrarex.gui.GuiTestSupport.modelsTree;
import static com.selrarex.gui.GuiTestSupport.nodeOf;
import static com.selrarex.gui.GuiTestSupport.run;
import static com.selrarex.gui.GuiTestSupport.select;
import static com.selrarex.gui.GuiTestSupport.showFrame;

import com.selrarex.event.FluidModelAction;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.tree.FittingRootNode;
import com.selrarex.gui.tree.FluidModelNode;
import com.selrarex.gui.tree.MaterialRootNode;
import com.selrarex.gui.tree.ModeNode;
import com.selrarex.gui.tree.ModelsTreeForm;
import com.selrarex.gui.tree.PropertyNode;
import com.selrarex.gui.tree.PropertyRootNode;
import com.selrarex.gui.tree.TemperatureDependenceNode;
import com.selrarex.models.FluidModel;
import com.selrarex.models.MixedParameterDefinition;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyOutputsType;
import com.selrarex.models.PropertyType;
import com.selrarex.models.TemperatureDependence;
import com.selrarex.plot.Plot;
import com.selrarex.settings.SettingsManager;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The model editing jobs, driven through the main frame's models tree: the nodes' actions, the
 * cards the tree shows and the dialogs they open (answered from the test thread while the event
 * thread shows them).
 */
public class ModelsTest {

    /**
     * ClassRule, so the folder exists before startFrame and is deleted after restoreHome.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * user.home as it was before startFrame, put back once the class is done.
     */
    private static String realHome;
    /**
     * Taken once from the frame, which stays up for every test of the class.
     */
    private static ModelsTreeForm treeForm;
    private static JTree tree;

    @BeforeClass
    public static void startFrame() throws Exception {
        // "don't ask again" saves the settings: keep them out of the real home folder
        realHome = System.getProperty("user.home");
        // Set before showFrame, so any path built from user.home from then on lands in the
        // temporary folder.
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
        showFrame();
        treeForm = Frame.getModelsTreeForm();
        tree = modelsTree();
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", realHome);
    }

    @After
    public void deleteModels() throws Exception {
        run(() -> FluidModel.deleteAll(this));
    }

    /** The value field of the parameter row with this name. */
    static JTextField field(Container root, String name) {
        // Rows are matched on the tooltip, which holds the parameter name such as alpha or G; no
        // match fails the test.
        for (JTextField f : find(root, JTextField.class)) {
            if (name.equals(f.getToolTipText())) {
                return f;
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void type(JTextField f, String text) throws Exception {
        // setText runs on the event thread and is waited for, so a click that follows sees the
        // text.
        run(() -> f.setText(text));
    }

    /**
     * Every label's text, one per line, for substring checks on a card or dialog.
     */
    static String labels(Container root) {
        StringBuilder sb = new StringBuilder();
        for (JLabel l : find(root, JLabel.class)) {
            sb.append(l.getText()).append('\n');
        }
        return sb.toString();
    }

    static FluidModel model(String name) throws Exception {
        // Built on the event thread; callers look up its node with nodeOf right after.
        return edt(() -> new FluidModel(name));
    }

    static Mode addMode(FluidModel model, ModeType type) throws Exception {
        // Child 0 of a model node is the material root, and MODE_NEW adds to the selection.
        select(nodeOf(model).getChildAt(0));
        // Queued, not waited for: the modal AddModeDialog holds the event call open until OK
        // closes it.
        later(FluidModelAction.MODE_NEW);
        JDialog d = dialog();
        AddModeDialog addMode = (AddModeDialog) d;
        run(() -> addMode.typeComboBox.setSelectedItem(type));
        click(d, "OK");
        closed(d);
        // The new mode is the last in the model's list.
        return model.getModes().get(model.getModes().size() - 1);
    }

    static Property addProperty(FluidModel model, PropertyType type) throws Exception {
        // Child 1 of a model node is the property root.
        select(nodeOf(model).getChildAt(1));
        later(FluidModelAction.PROPERTY_NEW);
        JDialog d = dialog();
        run(() -> ((AddPropertyDialog) d).typeComboBox.setSelectedItem(type));
        click(d, "OK");
        closed(d);
        return model.getProperties().get(model.getProperties().size() - 1);
    }

    @Test
    public void newModelGetsMaterialPropertiesAndFittings() throws Exception {
        // Models already present are counted, so the new one is looked for at index before.
        int before = FluidModel.getFluidModels().size();
        later(FluidModelAction.FLUIDMODEL_NEW);
        // Blanks around the name are trimmed: " Polymer " becomes Polymer.
        answer(" Polymer ", "OK");

        assertEquals(before + 1, FluidModel.getFluidModels().size());
        FluidModel model = FluidModel.getFluidModels().get(before);
        assertEquals("Polymer", model.getName());
        FluidModelNode node = nodeOf(model);
        // Three children: the material root (whose first child is the temperature dependence), the
        // property root and the fitting root.
        assertEquals(3, node.getChildCount());
        assertTrue(node.getChildAt(0) instanceof MaterialRootNode);
        assertTrue(node.getChildAt(0).getChildAt(0) instanceof TemperatureDependenceNode);
        assertTrue(node.getChildAt(1) instanceof PropertyRootNode);
        assertTrue(node.getChildAt(2) instanceof FittingRootNode);

        // select hands back the visible card of the tree form's CardLayout panel.
        Component card = select(node);
        assertTrue(card instanceof FluidModelNodeForm);
        assertTrue(labels((Container) card).contains("Polymer"));
        assertTrue(select(node.getChildAt(0)) instanceof ModeRootForm);
        assertTrue(select(node.getChildAt(1)) instanceof PropertyRootNodeForm);

        // an empty name creates nothing
        later(FluidModelAction.FLUIDMODEL_NEW);
        answer("   ", "OK");
        // A blank name leaves the count unchanged.
        assertEquals(before + 1, FluidModel.getFluidModels().size());

        // the same name again: each model gets a name of its own
        for (int i = 1; i <= 2; i++) {
            later(FluidModelAction.FLUIDMODEL_NEW);
            answer("Polymer", "OK");
            // With Polymer taken, the first repeat becomes Polymer (1) and the second Polymer (2).
            assertEquals("Polymer (" + i + ")", FluidModel.getFluidModels().get(before + i).getName());
        }
    }

    @Test
    public void renameInPlace() throws Exception {
        FluidModel model = model("Melt");
        Mode mode = addMode(model, ModeType.MAXWELL);
        Property property = addProperty(model, PropertyType.TENSILE_VISCOSITY);
        run(() -> model.addFittingTask(new FittingTask("Fit", model)));
        FluidModelNode node = nodeOf(model);
        // The temperature dependence is child 0 of the material root, so the mode is child 1; the
        // property and the fitting are child 0 of their roots.
        TreeNode modeNode = node.getChildAt(0).getChildAt(1);
        TreeNode propertyNode = node.getChildAt(1).getChildAt(0);
        TreeNode fittingNode = node.getChildAt(2).getChildAt(0);

        // the cell editor hands the edited text to the tree model; the model's card, shown, follows
        Container card = (Container) select(node);
        run(() -> tree.getModel().valueForPathChanged(new TreePath(node.getPath()), "Resin"));
        assertTrue(labels(card).contains("Resin"));
        // Each row pairs a node with its new name, and every row goes through the same tree-model
        // call.
        for (Object[] edit : new Object[][] {{modeNode, "Slow"}, {propertyNode, "Stretch"}, {fittingNode, "Fit 2"}}) {
            run(() -> tree.getModel().valueForPathChanged(new TreePath(((DefaultMutableTreeNode) edit[0]).getPath()), edit[1]));
        }
        assertEquals("Resin", model.getName());
        assertEquals("Slow", mode.getName());
        assertEquals("Stretch", property.getName());
        assertEquals("Fit 2", model.getFittingTasks().get(0).getName());

        select(modeNode); // a child is renamed where it is selected
        // The model's card then lists the new model, mode and property names.
        String summary = labels((Container) select(node));
        assertTrue(summary, summary.contains("Resin") && summary.contains("Slow") && summary.contains("Stretch"));
    }

    @Test
    public void addModeEditItAndDemoLimit() throws Exception {
        FluidModel model = model("Melt");
        Mode mode = addMode(model, ModeType.GIESEKUS);
        assertEquals(1, model.getModes().size());
        assertSame(ModeType.GIESEKUS, mode.getModeType());
        // Mode node: child 1 of the material root, after the temperature dependence.
        ModeNode modeNode = (ModeNode) nodeOf(model).getChildAt(0).getChildAt(1);
        assertSame(mode, modeNode.getMode());

        // its card: one row per material parameter, written on Apply
        ModeEditForm card = (ModeEditForm) select(modeNode);
        // One field per material parameter, found by name, holding String.valueOf of its value.
        for (int i = 0; i < mode.getMaterialParameterCount(); i++) {
            assertEquals(String.valueOf(mode.getMaterialParameter(i)), field(card, mode.getMaterialParameterName(i)).getText());
        }
        type(field(card, "alpha"), "0.5");
        click(card, "Apply");
        assertEquals(0.5, mode.getMaterialParameter("alpha"), 0);
        // a value changed elsewhere (a fitting) shows in the card
        run(() -> mode.setMaterialParameter("G", 123.0, true));
        // G, set straight on the mode on the event thread, shows as 123.0 in the card without
        // Apply.
        assertEquals("123.0", field(card, "G").getText());

        // Edit: the dialog's form is applied on Yes, and the card follows
        later(FluidModelAction.MODE_EDIT);
        // MODE_EDIT acts on the mode still selected from the card above.
        JDialog d = dialog();
        type(field(d, "lambda"), "2.5");
        // This dialog confirms with Yes.
        click(d, "Yes");
        closed(d);
        assertEquals(2.5, mode.getMaterialParameter("lambda"), 0);
        assertEquals("2.5", field(card, "lambda").getText());

        // a second mode under the demo licence is refused with a message
        select(nodeOf(model).getChildAt(0));
        later(FluidModelAction.MODE_NEW);
        // The refusal is an option pane; its message is read and OK is clicked.
        String message = answerMessage("OK");
        assertTrue(message, message.startsWith("Only one mode can be added to a model"));
        assertEquals(1, model.getModes().size());
    }

    @Test
    public void temperatureDependenceChooseEditAndGNOnlyReset() throws Exception {
        FluidModel model = model("Melt");
        addMode(model, ModeType.GIESEKUS);
        // The card of the temperature dependence node, with the kind chooser as its first combo.
        TemperatureDependenceNodeForm card = (TemperatureDependenceNodeForm) select(nodeOf(model).getChildAt(0).getChildAt(0));
        JComboBox combo = find(card, JComboBox.class).get(0);
        TemperatureDependence wlf = null;
        TemperatureDependence wlfShear = null;
        // Both kinds are found by display name among the model's available ones.
        for (TemperatureDependence td : model.getAvailableTemperatureDependences()) {
            if (td.toString().equals("WLF")) {
                wlf = td;
            } else if (td.toString().equals("WLF Shear Stress")) {
                wlfShear = td;
            }
        }
        // Effectively final copy for the lambda.
        TemperatureDependence chosen = wlf;
        run(() -> combo.setSelectedItem(chosen));
        // Choosing in the combo sets the model's kind at once, before any Apply.
        assertSame(wlf, model.getTemperatureDependence());
        type(field(card, "C1"), "10");
        click(card, "Apply");
        // Apply writes 10 into the WLF object itself.
        assertEquals(10, wlf.getParameter("C1"), 0);

        // a GN-only kind on a viscoelastic model is reset, then the message is shown
        TemperatureDependence shear = wlfShear;
        assertTrue(shear.isValidForGNOnly());
        // run waits for this call to return before the message is answered, so the message comes
        // from a later event than the selection.
        run(() -> combo.setSelectedItem(shear));
        String message = answerMessage("OK");
        assertTrue(message, message.contains("only available for Generalised Newtonian Models"));
        assertTrue(message, message.endsWith("reset to WLF"));
        // After the reset, model and combo hold the same WLF object, whose C1 still reads 10.0.
        assertSame(wlf, model.getTemperatureDependence());
        assertSame(wlf, combo.getSelectedItem());
        assertEquals("10.0", field(card, "C1").getText());
    }

    @Test
    public void addPropertyEditRangeDrawAndRefuseInconsistentRange() throws Exception {
        FluidModel model = model("Melt");
        addMode(model, ModeType.GIESEKUS);
        Property property = addProperty(model, PropertyType.STEADY_SHEAR_VISCOSITY);
        PropertyNode node = (PropertyNode) nodeOf(model).getChildAt(1).getChildAt(0);
        assertSame(property, node.getProperty());

        // mixedFields maps each definition to its widget: text fields for the numbers, a combo for
        // SCALE.
        PropertyEditForm card = (PropertyEditForm) select(node);
        type((JTextField) card.mixedFields.get(MixedParameterDefinition.X0), "0.1");
        type((JTextField) card.mixedFields.get(MixedParameterDefinition.XF), "10");
        type((JTextField) card.mixedFields.get(MixedParameterDefinition.NBR_PTS), "12");
        run(() -> ((JComboBox) card.mixedFields.get(MixedParameterDefinition.SCALE)).setSelectedItem("Linear"));
        click(card, "Apply");
        // Stored typed: Double for X0 and XF, Integer for NBR_PTS, and the chosen String for
        // SCALE.
        assertEquals(0.1, (Double) property.getMixedParameterValue(MixedParameterDefinition.X0), 0);
        assertEquals(10.0, (Double) property.getMixedParameterValue(MixedParameterDefinition.XF), 0);
        assertEquals(12, property.getMixedParameterValue(MixedParameterDefinition.NBR_PTS));
        assertEquals("Linear", property.getMixedParameterValue(MixedParameterDefinition.SCALE));

        Plot plot = Frame.getCurrentChartPanel().getPlot();
        int curves = plot.getModelCurvesCount();
        // act returns once the action's event call does; the curve count is then polled for up to
        // 600 × 50 ms (30 s).
        act(FluidModelAction.PROPERTY_DRAW);
        for (int i = 0; i < 600 && plot.getModelCurvesCount() == curves; i++) {
            Thread.sleep(50);
        }
        assertEquals(curves + 1, plot.getModelCurvesCount());
        // The drawn property holds NBR_PTS points, 12.
        assertEquals(12, property.getCount());

        // x0 = 5, xf = 1 in the Edit dialog: refused with the message once OK closes it, and
        // Draw refuses to draw; the card follows the property
        later(FluidModelAction.PROPERTY_EDIT);
        JDialog d = dialog();
        // The Edit dialog has a PropertyEditForm of its own, apart from the card.
        PropertyEditForm edit = find(d.getContentPane(), PropertyEditForm.class).get(0);
        type((JTextField) edit.mixedFields.get(MixedParameterDefinition.X0), "5");
        type((JTextField) edit.mixedFields.get(MixedParameterDefinition.XF), "1");
        click(d, "OK");
        closed(d);
        // The refusal is a second option pane, shown after the Edit dialog has closed.
        String message = answerMessage("OK");
        assertTrue(message, message.contains("xf (1.0)must be strictly superior to x0(5.0)"));
        // x0 = 5 is stored although xf = 1 is not above it, and the card shows it too.
        assertEquals(5.0, (Double) property.getMixedParameterValue(MixedParameterDefinition.X0), 0);
        assertEquals("5.0", ((JTextField) card.mixedFields.get(MixedParameterDefinition.X0)).getText());
        // Queued: with the range inconsistent, Draw shows a refusal instead of drawing.
        later(FluidModelAction.PROPERTY_DRAW);
        message = answerMessage("OK");
        assertTrue(message, message.startsWith("You need to first correct the inconsistency"));
        // The pause and the empty event-thread call let any drawing that did start finish before
        // the count is checked.
        Thread.sleep(200);
        run(() -> { });
        assertEquals(curves + 1, plot.getModelCurvesCount());
    }

    @Test
    public void deleteWithConfirmationAndDontAskAgain() throws Exception {
        FluidModel model = model("Melt");
        Mode mode = addMode(model, ModeType.MAXWELL);
        Property property = addProperty(model, PropertyType.TENSILE_VISCOSITY);
        FluidModelNode node = nodeOf(model);
        // Mode confirmation is saved here and restored in finally, since the dialog's box below
        // turns it off.
        boolean askMode = SettingsManager.getInstance().getConfirmModeDelete();
        try {
            // All three confirmations are on, so each delete below asks first.
            run(() -> SettingsManager.getInstance().setConfirmModeDelete(true));
            run(() -> SettingsManager.getInstance().setConfirmPropertyDelete(true));
            run(() -> SettingsManager.getInstance().setConfirmModelDelete(true));

            // mode: "No" keeps it; "Yes" with the box cleared deletes it and stops asking
            select(node.getChildAt(0).getChildAt(1));
            later(FluidModelAction.MODE_DELETE);
            answerMessage("No");
            assertEquals(1, model.getModes().size());
            // after a delete action, even a declined one, the tree selects the parent
            assertTrue(treeForm.getSelectedNode() instanceof MaterialRootNode);
            // Reselected because the declined delete left the material root selected.
            select(node.getChildAt(0).getChildAt(1));
            later(FluidModelAction.MODE_DELETE);
            JDialog d = dialog();
            // The dialog's box starts selected; Yes with it cleared deletes the mode and turns
            // mode confirmation off.
            JCheckBox box = find(d, JCheckBox.class).get(0);
            assertTrue(box.isSelected());
            run(() -> box.setSelected(false));
            click(d, "Yes");
            closed(d);
            assertFalse(model.getModes().contains(mode));
            // Only the temperature dependence node is left under the material root.
            assertEquals(1, node.getChildAt(0).getChildCount());
            assertFalse(SettingsManager.getInstance().getConfirmModeDelete());

            select(node.getChildAt(1).getChildAt(0));
            later(FluidModelAction.PROPERTY_DELETE);
            answerMessage("Yes");
            assertFalse(model.getProperties().contains(property));
            assertEquals(0, node.getChildAt(1).getChildCount());

            select(node);
            later(FluidModelAction.FLUIDMODEL_DELETE);
            answerMessage("Yes");
            assertFalse(FluidModel.getFluidModels().contains(model));
            // nodeOf finds no node once the model has left the tree.
            assertEquals(null, nodeOf(model));
        } finally {
            run(() -> SettingsManager.getInstance().setConfirmModeDelete(askMode));
        }
    }

    @Test
    public void deletingTheFittingShownInTheModeCardLeavesNothingOfItToEdit() throws Exception {
        FluidModel model = model("Melt");
        addMode(model, ModeType.MAXWELL);
        // Task built and added on the event thread, then handed back through edt.
        FittingTask fit = edt(() -> {
            FittingTask task = new FittingTask("Fit", model);
            model.addFittingTask(task);
            return task;
        });
        ModeEditForm card = (ModeEditForm) select(nodeOf(model).getChildAt(0).getChildAt(1));
        FittingModeEditor editor = find(card, FittingModeEditor.class).get(0);
        // The state combo of the first constraint editor inside the card's fitting editor.
        JComboBox state = find(find(editor, FittingConstraintEditor.class).get(0), JComboBox.class).get(0);
        // Clicking G enables the state combo for that parameter.
        click(editor, "G");
        assertTrue(state.isEnabled());
        // Deleting the task leaves the G button and the combo disabled.
        run(() -> model.deleteFittingTask(fit));
        assertFalse(button(editor, "G").isEnabled());
        assertFalse(state.isEnabled());
    }

    @Test
    public void multiRampCountSetsTimeValuePairsAndKeepsTheRampsLeft() throws Exception {
        FluidModel model = model("Melt");
        Property property = edt(() -> {
            // Built and added directly, so it is the property root's only child.
            Property p = new Property(PropertyType.MULTI_RAMP_SHEAR_STRESS, model);
            model.addProperty(p);
            return p;
        });
        PropertyEditForm card = (PropertyEditForm) select(nodeOf(model).getChildAt(1).getChildAt(0));
        JSpinner ramps = find(card, JSpinner.class).get(0);
        // Two ramps give four kinematic parameters and four fields: a time and a value for each
        // ramp.
        run(() -> ramps.setValue(2));
        assertEquals(4, property.getKinematicParameterCount());
        assertEquals(4, card.kinematicFields.size());
        for (int i = 0; i < 4; i++) {
            // The fields get 1, 2, 3 and 4, which are applied before the count drops.
            type(card.kinematicFields.get(i), String.valueOf(i + 1));
        }
        click(card, "Apply");
        // One ramp keeps the first pair, 1.0 and 2.0, and rebuilds two fields named by their
        // parameters.
        run(() -> ramps.setValue(1));
        assertEquals(2, property.getKinematicParameterCount());
        assertEquals(2, card.kinematicFields.size());
        assertEquals(1.0, property.getKinematicParameter(0), 0);
        assertEquals(2.0, property.getKinematicParameter(1), 0);
        assertEquals(property.getKinematicParameterName(0), card.kinematicFields.get(0).getToolTipText());
    }

    @Test
    public void anEntryThatIsNotANumberChangesNothingAndOutputsAreWritten() throws Exception {
        FluidModel model = model("Melt");
        Mode mode = addMode(model, ModeType.GIESEKUS);
        ModeEditForm modeCard = (ModeEditForm) select(nodeOf(model).getChildAt(0).getChildAt(1));
        double g = mode.getMaterialParameter("G");
        // G is doubled but alpha is not a number, so Apply writes neither and G keeps its value.
        type(field(modeCard, "G"), String.valueOf(2 * g));
        type(field(modeCard, "alpha"), "x");
        click(modeCard, "Apply");
        assertEquals(g, mode.getMaterialParameter("G"), 0);
        assertTrue(labels(modeCard).contains("alpha must be a number"));
        // a refusal with '<' in it reads in the form's html line as it was logged
        type(field(modeCard, "alpha"), "1.5");
        // 1.5 is above alpha's bound of 1.0, so Apply refuses it with that bound in the message.
        click(modeCard, "Apply");
        assertTrue(labels(modeCard), labels(modeCard).contains("alpha must be &lt;= 1.0"));

        Property property = addProperty(model, PropertyType.STEADY_SHEAR_VISCOSITY);
        PropertyEditForm card = (PropertyEditForm) select(nodeOf(model).getChildAt(1).getChildAt(0));
        double t = property.getTemperature();
        // A point count of 2.5 blocks the whole Apply, so the raised temperature is not written
        // either.
        type(card.temperatureField, String.valueOf(t + 10));
        type((JTextField) card.mixedFields.get(MixedParameterDefinition.NBR_PTS), "2.5");
        click(card, "Apply");
        assertEquals(t, property.getTemperature(), 0);
        assertTrue(card.messageLabel.getText().contains("Number of points must be a positive integer"));

        // With 20 points and T12 toggled, this Apply writes the temperature and the output
        // together.
        type((JTextField) card.mixedFields.get(MixedParameterDefinition.NBR_PTS), "20");
        boolean t12 = property.isOutputTypeSelected(PropertyOutputsType.T12);
        run(() -> card.outputCheckBoxes.get(PropertyOutputsType.T12).setSelected(!t12));
        click(card, "Apply");
        assertEquals(t + 10, property.getTemperature(), 0);
        assertEquals(!t12, property.isOutputTypeSelected(PropertyOutputsType.T12));
    }
}
