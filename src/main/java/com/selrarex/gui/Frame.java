/*
 * Builds and runs the application's main window: a toolbar and File, Edit and Help menus above a
 * split layout, with model and curve lists on the left, chart tabs on the right, a log pane below
 * and a status bar at the bottom. The window is created once through builFrame and then reached
 * through static getters, which also give other code the tab panes and the models tree. New chart
 * tabs come from addChartPanel, and each change of the selected tab is broadcast to chart panel
 * listeners. The close button and the Exit item both go through exit(), which compares the
 * project's freshly generated XML text with its stored text and asks whether to save before it
 * writes the file history and ends the process. Three development items are added to the menu bar
 * only when the application is not in production mode.
 */
package com.selrarex.gui;

import com.selrarex.Project;
import com.selrarex.SelraRex;
import com.selrarex.common.Version;
import com.selrarex.databinding.XMLBinding;
import com.selrarex.event.ChartAction;
import com.selrarex.event.ChartPanelChangeEvent;
import com.selrarex.event.FluidModelAction;
import com.selrarex.event.SettingsAction;
import com.selrarex.gui.clipboard.TransferActionListener;
import com.selrarex.gui.swing.DisabledGlassPane;
import com.selrarex.gui.tree.ModelsTreeForm;
import com.selrarex.plot.Curve;
import com.selrarex.util.NameFactory;
import com.selrarex.util.ProjectGenerator;
import com.selrarex.util.StringUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

/**
 * Single main window that also serves FileHistory through IFileHistory: it hands over the File
 * menu, the application name and the frame, and opens paths picked from the history.
 */
public class Frame extends javax.swing.JFrame implements FileHistory.IFileHistory {

    /**
     * Assigned only in the static block below, after SelraRex has been touched.
     */
    protected static Logger log;

    static {
        // Calling into SelraRex here runs its static initialisation before the logger is fetched.
        SelraRex.isInitialised();
        log = Logger.getLogger(Frame.class);
    }

    /**
     * The one window instance; it stays null until builFrame runs for the first time.
     */
    private static Frame INSTANCE = null;

    /**
     * Creates the window on the first call and returns that same window on every later call. The
     * constructor is private, so this is the only way to build it.
     */
    public static Frame builFrame() {
        if (INSTANCE == null) {
            INSTANCE = new Frame();
        }
        return INSTANCE;
    }

    /**
     * Returns null until builFrame has run; exit() uses it as the parent of the save prompt.
     */
    public static Frame getFrame() {
        return INSTANCE;
    }

    /**
     * Returns the static instance rather than this; the two are the same object because builFrame
     * is the only caller of the constructor.
     */
    @Override
    public Frame getCurrentFrame() {
        return INSTANCE;
    }

    /**
     * These static panes are assigned in initComponents, so their static getters return null until
     * the frame has been built.
     */
    private static JTabbedPane jTabbedPaneMessages;
    private static JTabbedPane jTabbedPanePlots;
    private static ModelsTreeForm modelsTreeForm;
    private JPanel bottomPanel;
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JButton newChartButton;
    private javax.swing.JMenuItem newChartMenuItem;
    private javax.swing.JButton newFluidModelButton;
    private javax.swing.JMenuItem newModelMenuItem;
    private javax.swing.JButton newProjectButton;
    private javax.swing.JMenuItem newProjectItem;
    private javax.swing.JButton openButton;
    private javax.swing.JMenuItem openMenuItem;
    private javax.swing.JButton saveButton;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JSplitPane verticalSplitter;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JCheckBoxMenuItem jCheckBoxMenuItem1;
    private CurveListForm curveListForm;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator4;
    private javax.swing.JSeparator jSeparator5;
    private javax.swing.JSeparator jSeparator6;
    private javax.swing.JSplitPane jSplitPane1;

    private ChartPanelContainer chartPanelContainer1;
    private static javax.swing.JTabbedPane jTabbedPaneControls;

    private OutputWindow outputWindow1;
    private javax.swing.JToolBar mainToolBar;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenuItem settingsMenuItem1;
    private StatusBar m_statusBar;
    private JMenuItem registerProductMenuItem;

    /**
     * Number used in the name of the next new chart. It starts at 1 and only ever grows, so
     * closing a tab never frees a name for reuse. The first tab built in initComponents is titled
     * "Chart" directly and does not use this counter.
     */
    private int totalChartPanelCount;

    /**
     * Created after initComponents because it is handed this frame, whose getFileMenu returns the
     * File menu built there.
     */
    private FileHistory fileHistory;

    /**
     * Creates new form Frame
     */
    private Frame() {
        super("SelraRex");
        totalChartPanelCount = 1;
        javax.swing.JFrame.setDefaultLookAndFeelDecorated(true);
        ModelMenus.buildModelMenus();
        initComponents();

        javax.swing.JMenuItem checkForUpdates = new javax.swing.JMenuItem();
        checkForUpdates.setText("Check for Updates...");
        checkForUpdates.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkForUpdates();
            }
        });
        // After initComponents the Help menu holds Show Log, Registration, a separator and About,
        // which is 4 items. Inserting at index 3 puts Check for Updates just before About. The
        // item count is then 5, so the separator goes in at index 4, between Check for Updates and
        // About.
        helpMenu.insert(checkForUpdates, helpMenu.getItemCount() - 1);
        helpMenu.insertSeparator(helpMenu.getItemCount() - 1);

        // The first chart tab is added inside initComponents, so it has to exist before its tab
        // component is set here.
        initTabComponent(0);

        fileHistory = new FileHistory(this);
        fileHistory.initFileMenuHistory();

        // The same variable is reused for each of the three items, and each item gets its own
        // listener before it is added.
        if (!SelraRex.isProduction) {
            JMenu menu = new JMenu("Development");

            JMenuItem menuItemAllFluidModels;

            menuItemAllFluidModels = new JMenuItem("Generate All Models and Properties");
            menuItemAllFluidModels.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    generateAllModelsAndPropertiesProject();
                }
            });
            menu.add(menuItemAllFluidModels);

            menuItemAllFluidModels = new JMenuItem("Calculate All Properties");
            menuItemAllFluidModels.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    calculateAllProperties();
                }
            });
            menu.add(menuItemAllFluidModels);

            menuItemAllFluidModels = new JMenuItem("Generate Test Project");
            menuItemAllFluidModels.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    generateTestProject();
                }
            });
            menu.add(menuItemAllFluidModels);
            menuBar.add(menu);
        }

        // lockUI and unlockUI cast the glass pane to DisabledGlassPane, so replacing it with
        // another type would make those casts throw ClassCastException.
        setGlassPane(new DisabledGlassPane());
        // exit application if the close button is clicked on the frame
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // initComponents sets DO_NOTHING_ON_CLOSE, so the window stays open when the user
                // cancels the save prompt, because exit() then returns without hiding it.
                exit();
            }
        });
    }

    /**
     * Replaces the tab's title area at tabIndex with a ButtonTabComponent bound to the plot tabs.
     * The index must name an existing tab, or JTabbedPane.setTabComponentAt throws
     * IndexOutOfBoundsException.
     */
    private void initTabComponent(int tabIndex) {
        ButtonTabComponent buttonTabComponent = new ButtonTabComponent();
        buttonTabComponent.initialize("TabComponent " + tabIndex, jTabbedPanePlots);
        jTabbedPanePlots.setTabComponentAt(tabIndex, buttonTabComponent);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        mainToolBar = new javax.swing.JToolBar();
        newProjectButton = new javax.swing.JButton();
        openButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        newFluidModelButton = new javax.swing.JButton();
        newChartButton = new javax.swing.JButton();
        verticalSplitter = new javax.swing.JSplitPane();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel1 = new javax.swing.JPanel();
        jTabbedPaneControls = new javax.swing.JTabbedPane();
        modelsTreeForm = new ModelsTreeForm();
        curveListForm = new CurveListForm();
        jPanel2 = new javax.swing.JPanel();
        jTabbedPanePlots = new javax.swing.JTabbedPane();
        chartPanelContainer1 = new ChartPanelContainer();
        bottomPanel = new JPanel();
        jTabbedPaneMessages = new javax.swing.JTabbedPane();
        outputWindow1 = new OutputWindow();
        m_statusBar = new StatusBar();
        menuBar = new javax.swing.JMenuBar();

        fileMenu = new javax.swing.JMenu();
        newProjectItem = new javax.swing.JMenuItem();
        openMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JSeparator();
        newModelMenuItem = new javax.swing.JMenuItem();
        newChartMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        settingsMenuItem1 = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();

        helpMenu = new javax.swing.JMenu();
        jCheckBoxMenuItem1 = new javax.swing.JCheckBoxMenuItem();
        registerProductMenuItem = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JSeparator();
        aboutMenuItem = new javax.swing.JMenuItem();

        // Closing is routed through the window listener added in the constructor, so the user can
        // still cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        getContentPane().setLayout(new GridBagLayout());

        jPanel4.setLayout(new GridBagLayout());

        // The minimum, preferred and maximum heights are all 44, which keeps the toolbar row from
        // stretching vertically while its width is left free.
        jPanel5.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 44));
        jPanel5.setMinimumSize(new java.awt.Dimension(274, 44));
        jPanel5.setPreferredSize(new java.awt.Dimension(136, 44));

        jPanel5.setLayout(new GridBagLayout());

        mainToolBar.setFloatable(false);
        mainToolBar.setAlignmentX(0.0F);

        // Toolbar buttons and menu items get separate action instances. The buttons load 24-pixel
        // icon keys and the menu items load 16-pixel keys. Clearing the text leaves the toolbar
        // buttons showing icons only.
        newProjectButton.setAction(new NewProjectAction("newDocument24"));
        newProjectButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newProjectButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        newProjectButton.setText("");
        mainToolBar.add(newProjectButton);

        mainToolBar.addSeparator();

        openButton.setAction(new OpenAction("openFile24"));
        openButton.setText("");
        openButton.setHorizontalTextPosition(SwingConstants.CENTER);
        openButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        openButton.setMaximumSize(new Dimension(40, 40));
        openButton.setMinimumSize(new Dimension(40, 40));
        openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        mainToolBar.add(openButton);

        saveButton.setAction(new SaveAction("save24"));
        saveButton.setText("");
        saveButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        saveButton.setMaximumSize(new Dimension(40, 40));
        saveButton.setMinimumSize(new Dimension(40, 40));
        mainToolBar.add(saveButton);

        mainToolBar.addSeparator();

        // This shared action instance is also set on newModelMenuItem. Clearing the text here
        // changes only the button's label, not the action's name.
        newFluidModelButton.setAction(FluidModelAction.FLUIDMODEL_NEW);
        newFluidModelButton.setText("");
        newFluidModelButton.setFocusable(false);
        newFluidModelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newFluidModelButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        newFluidModelButton.setMaximumSize(new Dimension(40, 40));
        newFluidModelButton.setMinimumSize(new Dimension(40, 40));
        newFluidModelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        mainToolBar.add(newFluidModelButton);

        mainToolBar.addSeparator();

        newChartButton.setAction(ChartAction.NEW);
        newChartButton.setText("");
        newChartButton.setFocusable(false);
        newChartButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newChartButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        mainToolBar.add(newChartButton);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanel5.add(mainToolBar, gridBagConstraints);

        // gridx and gridy keep their RELATIVE defaults, and this is the first component added to
        // jPanel4, so it lands at row 0. weighty stays 0, so the row never takes extra height.
        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_2.anchor = GridBagConstraints.WEST;
        gridBagConstraints_2.weightx = 1.0d;
        jPanel4.add(jPanel5, gridBagConstraints_2);

        verticalSplitter.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives all extra height to the top (models and charts), so the log
        // pane keeps its size when the window grows.
        verticalSplitter.setResizeWeight(1.0);

        jPanel1.setOpaque(false);

        jPanel1.setPreferredSize(new java.awt.Dimension(400, 500));
        // A line-axis BoxLayout lets the single tabbed pane fill the panel.
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.LINE_AXIS));

        jTabbedPaneControls.addTab("Models", modelsTreeForm);
        jTabbedPaneControls.addTab("Curves", curveListForm);

        jPanel1.add(jTabbedPaneControls);

        jSplitPane1.setLeftComponent(jPanel1);

        jPanel2.setLayout(new GridBagLayout());

        // With the scroll layout, many chart tabs stay on one row with scroll arrows instead of
        // wrapping onto extra rows.
        jTabbedPanePlots.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        jTabbedPanePlots.setMinimumSize(new java.awt.Dimension(200, 200));
        jTabbedPanePlots.setPreferredSize(new java.awt.Dimension(600, 400));
        jTabbedPanePlots.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPanePlotsStateChanged(evt);
            }
        });
        chartPanelContainer1.getChartPanel().setName("Chart");

        jTabbedPanePlots.addTab("Chart", chartPanelContainer1);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;

        jPanel2.add(jTabbedPanePlots, gridBagConstraints1);
        jSplitPane1.setRightComponent(jPanel2);

        verticalSplitter.setTopComponent(jSplitPane1);

        // A preferred height of 120 sets the starting height of the log pane under the splitter.
        bottomPanel.setPreferredSize(new java.awt.Dimension(38, 120));
        bottomPanel.setLayout(new GridBagLayout());
        jTabbedPaneMessages.addTab("Log", outputWindow1);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.weighty = 1.0;
        bottomPanel.add(jTabbedPaneMessages, gridBagConstraints3);

        verticalSplitter.setBottomComponent(bottomPanel);

        // Row 1 of jPanel4 holds the splitter, and it takes all extra width and height.
        GridBagConstraints  gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.fill = GridBagConstraints.BOTH;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.weighty = 1.0;
        jPanel4.add(verticalSplitter, gridBagConstraints10);

        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 0;
        gridBagConstraints_1.fill = GridBagConstraints.BOTH;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.weighty = 1.0;
        gridBagConstraints_1.insets = new java.awt.Insets(0, 2, 0, 2);
        getContentPane().add(jPanel4, gridBagConstraints_1);

        // Row 2 gets no vertical weight, so the status bar keeps its preferred height and only
        // fills across.
        GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
        gridBagConstraints_4.gridx = 0;
        gridBagConstraints_4.gridy = 2;
        gridBagConstraints_4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_4.insets = new java.awt.Insets(0, 2, 0, 2);
        getContentPane().add(m_statusBar, gridBagConstraints_4);

        fileMenu.setText("File");

        newProjectItem.setAction(new NewProjectAction("newDocument16"));
        fileMenu.add(newProjectItem);

        openMenuItem.setAction(new OpenAction("openFile16"));
        fileMenu.add(openMenuItem);

        saveMenuItem.setAction(new SaveAction("save16"));
        fileMenu.add(saveMenuItem);

        jSeparator6.setPreferredSize(new java.awt.Dimension(10, 2));
        fileMenu.add(jSeparator6);

        newModelMenuItem.setAction(FluidModelAction.FLUIDMODEL_NEW);
        // Setting the icon after setAction replaces whatever icon the action supplied, for this
        // menu item only.
        newModelMenuItem.setIcon(SelraRex.getIconFromResources("NewFluidModel16"));

        fileMenu.add(newModelMenuItem);

        newChartMenuItem.setAction(ChartAction.NEW);
        newChartMenuItem.setIcon(SelraRex.getIconFromResources("NewChart16"));

        fileMenu.add(newChartMenuItem);

        jSeparator2.setPreferredSize(new java.awt.Dimension(10, 2));
        fileMenu.add(jSeparator2);

        settingsMenuItem1.setAction(SettingsAction.SETTINGS_DIALOG);
        fileMenu.add(settingsMenuItem1);

        jSeparator4.setPreferredSize(new java.awt.Dimension(10, 2));
        fileMenu.add(jSeparator4);

        exitMenuItem.setText("Exit");
        exitMenuItem.setToolTipText("Exiting application");
        // The Exit item goes through the same exit() as the window's close button, so both paths
        // get the save prompt.
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);
        // The Edit menu sits between File and Help.
        menuBar.add(createEditMenu());

        helpMenu.setText("Help");
        // The check box starts selected because the log pane is already in the splitter when the
        // window opens.
        jCheckBoxMenuItem1.setSelected(true);
        jCheckBoxMenuItem1.setText("Show Log");
        jCheckBoxMenuItem1.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onShowLogChanged(evt);
            }
        });

        helpMenu.add(jCheckBoxMenuItem1);

        registerProductMenuItem.setText("Registration");
        registerProductMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRegisterProduct(evt);
            }
        });

        helpMenu.add(registerProductMenuItem);

        jSeparator5.setPreferredSize(new java.awt.Dimension(10, 2));
        helpMenu.add(jSeparator5);

        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onHelpAbout(evt);
            }
        });

        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        pack();
    }

    /**
     * The dialog is modal (true), so setVisible blocks until the user closes it.
     */
    private void onRegisterProduct(ActionEvent e) {
        RegisterProductDialog dialog = new RegisterProductDialog(this, true);
        dialog.setVisible(true);
    }

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        exit();
    }

    private void jTabbedPanePlotsStateChanged(javax.swing.event.ChangeEvent evt) {
        // Tells chart panel listeners that the selected chart changed; with no tab selected, there
        // is no chart panel.
        ChartPanel chartPanel = getJTabbedPanePlots().getSelectedComponent() == null ? null : getCurrentChartPanel();
        // getCurrentChartPanel casts the selected tab to ChartPanelContainer, which holds for
        // every tab this class adds.
        ChartPanel.notifyListeners(new ChartPanelChangeEvent(this, chartPanel, 1));
    }

    private void onHelpAbout(java.awt.event.ActionEvent evt) {
        AboutDialog dialog = new AboutDialog(this, true);
        dialog.setVisible(true);
    }

    /**
     * Only SELECTED and DESELECTED are acted on; any other state change leaves the log pane as it
     * is.
     */
    private void onShowLogChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            doShowLog(false);
        } else if (e.getStateChange() == ItemEvent.SELECTED) {
            doShowLog(true);
        }
    }

    /**
     * JSplitPane.add without constraints fills the first empty slot. The top is always set, so
     * re-adding the panel puts it back at the bottom. Removing it leaves only the top component in
     * the splitter.
     */
    private void doShowLog(boolean isShow) {
        if (isShow)
            verticalSplitter.add(bottomPanel);
        else
            verticalSplitter.remove(bottomPanel);
    }

    public static void main(String args[]) {
        // initialised first, as Main does: the frame's actions read their icons from it
        SelraRex.initialise();
        // Building the window inside invokeLater keeps all Swing construction on the event
        // dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // built as Main builds it, so that getFrame() is this window
                builFrame().setVisible(true);
            }
        });
    }

    /**
     * Icon lookup for path is passed to SelraRex.getIconFromResources; when it returns null, no
     * icon is set and the action shows only its name. OpenAction and SaveAction follow the same
     * pattern.
     */
    private final class NewProjectAction extends AbstractAction {

        NewProjectAction(String path) {
            super("New Project");
            this.putValue(Action.SHORT_DESCRIPTION, "Create a new project");

            ImageIcon icon = SelraRex.getIconFromResources(path);
            if (icon != null) {
                this.putValue(Action.SMALL_ICON, icon);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            com.selrarex.Project.newProject();
        }
    }

    private final class OpenAction extends AbstractAction {

        OpenAction(String path) {
            super("Open...");
            this.putValue(Action.SHORT_DESCRIPTION, "Open an existing project");

            ImageIcon icon = SelraRex.getIconFromResources(path);
            if (icon != null) {
                this.putValue(Action.SMALL_ICON, icon);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Deferring the open lets the current action event finish before Project.open(null)
            // runs. loadFile defers an open with a real path in the same way.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    com.selrarex.Project.open(null);
                }
            });
        }
    }

    private final class SaveAction extends AbstractAction {

        SaveAction(String path) {
            super("Save");
            this.putValue(Action.SHORT_DESCRIPTION, "Save the current project");

            ImageIcon icon = SelraRex.getIconFromResources(path);
            if (icon != null) {
                this.putValue(Action.SMALL_ICON, icon);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Project.getCurrentProject().save();
        }
    }

    private void checkForUpdates() {
        CheckForUpdatesDialog.checkForUpdates();
    }

    /**
     * An empty project skips the XML comparison. Otherwise the project's text is regenerated and
     * compared with the stored text, and the prompt appears only when they differ. For example,
     * equal texts go straight to shutdown. In the prompt, Cancel or closing the dialog returns, No
     * exits without saving, and Yes saves first.
     */
    private void exit() {

        Project project = Project.getCurrentProject();
        if (project == null) {
            // System.exit does not return, so a null project never reaches the calls below. The
            // file history is not written in this case.
            System.exit(0); // should not need to do this.
        }
        // save if project has changed
        boolean isFluidModelChange = false;
        String projectText = null;
        // Both checks must hold for the project to count as never modified: no fluid models and no
        // stored text.
        if (project.getFluidModels().isEmpty() && StringUtil.isEmpty(project.getProjectAsString())) {
            isFluidModelChange = false; // Project never modified and empty. Exit directly
        } else {
            projectText = XMLBinding.getProjectAsTxt(project);

            if (!projectText.equals(project.getProjectAsString())) {
                isFluidModelChange = true;
            }
        }

        if (isFluidModelChange) {
            String message = "This project has changed.\nDo you want to save the change?";

            int response = JOptionPane.showConfirmDialog(getFrame(), message, "Save changes?",
                                                         JOptionPane.YES_NO_CANCEL_OPTION,
                                                         JOptionPane.WARNING_MESSAGE);
            if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) {
                return; // do not exit
            } else if (response == JOptionPane.YES_OPTION) {
                // Saves the text already produced for the comparison, so what is written is
                // exactly what was found to differ. A cancelled save does not exit.
                if (project.save(projectText) == null) {
                    return;
                }
            }
        }

        // These steps run only once the user has not cancelled. The window is hidden first, the
        // history entries are then persisted, and the process ends after dispose.
        setVisible(false);

        fileHistory.saveHistoryEntries();

        dispose();
        System.exit(0);
    }

    /**
     * Return the chartpanel of the currently selected tab.
     */
    public static ChartPanel getCurrentChartPanel() {
        // Callers must make sure a tab is selected. When none is selected, getSelectedComponent
        // returns null and calling getChartPanel on it throws NullPointerException.
        // jTabbedPanePlotsStateChanged checks for this case first.
        return ((ChartPanelContainer)getJTabbedPanePlots().getSelectedComponent()).getChartPanel();
    }

    public static JTabbedPane getJTabbedPaneControls() {
        return jTabbedPaneControls;
    }

    /**
     * Each setter only replaces the static reference; the component already placed in the layout
     * is not swapped out.
     */
    public static void setJTabbedPaneControls(JTabbedPane jTabbedPaneControls) {
        Frame.jTabbedPaneControls = jTabbedPaneControls;
    }

    public static JTabbedPane getJTabbedPaneMessages() {
        return jTabbedPaneMessages;
    }

    public static void setJTabbedPaneMessages(JTabbedPane jTabbedPaneMessages) {
        Frame.jTabbedPaneMessages = jTabbedPaneMessages;
    }

    public static JTabbedPane getJTabbedPanePlots() {
        return jTabbedPanePlots;
    }

    public static void setJTabbedPanePlots(JTabbedPane jTabbedPanePlots) {
        Frame.jTabbedPanePlots = jTabbedPanePlots;
    }

    public static ModelsTreeForm getModelsTreeForm() {
        return modelsTreeForm;
    }

    /**
     * Label 1 also carries the busy text that lockUI sets and unlockUI clears.
     */
    public void setStatus1(String status) {
        m_statusBar.setLabel1(status);
    }

    public void setStatus2(String status) {
        m_statusBar.setLabel2(status);
    }

    /**
     * Add a chart panel as a new tab and select it
     */
    public void addChartPanel() {
        // The name comes from NameFactory with the current counter, and the counter is bumped
        // right away. For example, the first call uses ("Chart", 1) and leaves the counter at 2.
        // The same name is used for the plot and the tab title. The new tab is last, so its index
        // is the tab count minus one, and selecting it fires the change listener that broadcasts
        // the new chart panel.
        ChartPanelContainer chartPanelContainer = new ChartPanelContainer();
        String name = NameFactory.buildName("Chart", totalChartPanelCount);
        totalChartPanelCount++;
        chartPanelContainer.getChartPanel().getPlot().setName(name);
        jTabbedPanePlots.addTab(name, chartPanelContainer);
        int indexOfNewTab = jTabbedPanePlots.getTabCount() - 1;
        initTabComponent(indexOfNewTab);
        jTabbedPanePlots.setSelectedIndex(indexOfNewTab);
    }

    /**
     * Delegates to the curve list tab; the models tree is not consulted.
     */
    public List<Curve> getSelectedCurves() {
        return curveListForm.getSelectedCurves();
    }

    public boolean isModelListSelected() {
        return curveListForm.isModelListSelected();
    }

    @Override
    public String getApplicationName() {
        return Version.getApplicationName();
    }

    @Override
    public JMenu getFileMenu() {
        return fileMenu;
    }

    /**
     * The pathname is final so the anonymous Runnable can read it. The open runs on a later turn
     * of the event queue.
     */
    @Override
    public void loadFile(final String pathname) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                Project.open(pathname);
            }
        });
    }

    public FileHistory getFileHistory() {
        return fileHistory;
    }

    /**
     * The status text is set before the glass pane is activated. Callers must pair this with
     * unlockUI, which clears both.
     */
    public void lockUI() {
        setStatus1("Calculating... Please wait.");
        ((DisabledGlassPane)getGlassPane()).activate();
    }

    public void unlockUI() {
        setStatus1("");
        ((DisabledGlassPane)getGlassPane()).deactivate();
    }

    /**
     * Each development action builds a fresh ProjectGenerator, so no generator state is kept
     * between runs.
     */
    private void generateAllModelsAndPropertiesProject() {
        ProjectGenerator generator = new ProjectGenerator();
        generator.generateAll();
    }

    private void calculateAllProperties() {
        ProjectGenerator generator = new ProjectGenerator();
        generator.calculateAllPropertiesAndSaveInFitting();
    }

    private void generateTestProject() {
        ProjectGenerator generator = new ProjectGenerator();
        generator.generateTestProject();
    }

    /**
     * Each item's command string is the name of the matching standard TransferHandler action, and
     * the shared TransferActionListener receives that string in the event. Ctrl+C and Ctrl+V are
     * the accelerators, and the mnemonics are C and P.
     */
    private JMenu createEditMenu() {
        JMenu menu = new JMenu("Edit");
        menu.setMnemonic(KeyEvent.VK_E);

        JMenuItem menuItemCopy = new JMenuItem("Copy");
        menuItemCopy.setActionCommand((String)TransferHandler.getCopyAction().getValue(Action.NAME));
        menuItemCopy.addActionListener(TransferActionListener.INSTANCE);
        menuItemCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
        menuItemCopy.setMnemonic(KeyEvent.VK_C);
        menu.add(menuItemCopy);

        JMenuItem menuItemPaste = new JMenuItem("Paste");
        menuItemPaste.setActionCommand((String)TransferHandler.getPasteAction().getValue(Action.NAME));
        menuItemPaste.addActionListener(TransferActionListener.INSTANCE);
        menuItemPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
        menuItemPaste.setMnemonic(KeyEvent.VK_P);
        menu.add(menuItemPaste);

        return menu;
    }
}
