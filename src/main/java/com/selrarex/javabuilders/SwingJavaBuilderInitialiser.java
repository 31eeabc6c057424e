package com.selrarex.javabuilders;

import com.selrarex.gui.CheckForUpdatesDialog;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.javabuilders.layout.DefaultResize;
import org.javabuilders.swing.SwingJavaBuilder;
import org.javabuilders.swing.SwingJavaBuilderConfig;

/**
 * Initializes the SwingJavaBuilder configuration
 *
 */
public class SwingJavaBuilderInitialiser {
    private static Log log = LogFactory.getLog(SwingJavaBuilderInitialiser.class);

    /**
     * Initializes the SwingJavaBuilder configuration
     */
    public static void initiliase() {
        // Only log warnings and above from the JavaBuilder configuration
        Logger.getLogger(SwingJavaBuilderConfig.class.getSimpleName()).setLevel(Level.WARNING);
        SwingJavaBuilderConfig config = SwingJavaBuilder.getConfig();
        // Registers the bundle named "resources" so builder text keys resolve from it before any
        // type handlers are set.
        config.addResourceBundle("resources");
        // We use a custom valueHandler for Icon
        config.forType(Icon.class).valueHandler(new IconAsValueHandler());
        // Provide resizing in X-Axis
        config.forType(JToolBar.class).defaultResize(DefaultResize.X_AXIS);
        // Spinners are not resized
        config.forType(JSpinner.class).defaultResize(DefaultResize.NONE);
    }

    /**
     * Initialize for development, which means we must pick the resources from the source directory
     */
    public static void initiliaseForDev(){
        try {
            // A look-and-feel failure is only logged; startup continues with the default look and
            // feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        // Walks up two directories from the class-path root and appends "src", e.g.
        // "/proj/target/classes/" gives "/proj/src".
        URL url = CheckForUpdatesDialog.class.getClassLoader().getResource(".");
        String path = new File(url.getFile()).getParentFile().getParentFile().getPath() + File.separator + "src";
        log.warn(path);
        path = "file:///" + path.replaceAll("\\\\", "/");
        log.warn(path);
        // Points the builder at the source directory so resources are picked from there in
        // development.
        System.setProperty("javabuilders.dev.src", path);
        initiliase();
    }
}
