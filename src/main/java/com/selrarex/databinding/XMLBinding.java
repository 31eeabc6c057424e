package com.selrarex.databinding;

import com.selrarex.Project;
import com.selrarex.models.FluidModel;
import com.selrarex.plot.Curve;
import com.selrarex.settings.SettingsManager;
import com.selrarex.util.Access;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLContext;
import org.xml.sax.InputSource;

/**
 * Writes and reads the program's XML files with Castor XML and the mapping shipped next to this
 * class (mapping.xml): projects (.rheo, gzip-compressed when the settings ask for it), settings.xml
 * and licence files. Objects are rebuilt through the program's own constructors, setters and add
 * methods, so a read model registers itself as a new one does.
 */
public class XMLBinding {

    private static Logger log = Logger.getLogger(XMLBinding.class);

    private static final String MAPPING = "/com/selrarex/databinding/mapping.xml";

    private static XMLContext context;

    /**
     * Loads the mapping on the first call.
     * @return true when files can be written and read
     */
    public static synchronized boolean isInitialised() {
        if (context == null) {
            try {
                Mapping mapping = new Mapping(XMLBinding.class.getClassLoader());
                mapping.loadMapping(new InputSource(XMLBinding.class.getResource(MAPPING).toExternalForm()));
                XMLContext newContext = new XMLContext();
                newContext.addMapping(mapping);
                context = newContext;
            } catch (Exception e) {
                log.error("Could not load the XML mapping " + MAPPING + ": " + e.getMessage(), e);
            }
        }
        return context != null;
    }

    private static String marshal(Object object) throws Exception {
        if (!isInitialised()) {
            throw new IllegalStateException("XML binding not initialised");
        }
        StringWriter writer = new StringWriter();
        Marshaller marshaller = context.createMarshaller();
        marshaller.setValidation(false);
        marshaller.setWriter(writer);
        marshaller.marshal(object);
        return writer.toString();
    }

    private static Object unmarshal(String text, Class<?> rootClass) throws Exception {
        if (!isInitialised()) {
            throw new IllegalStateException("XML binding not initialised");
        }
        Unmarshaller unmarshaller = context.createUnmarshaller();
        unmarshaller.setValidation(false);
        if (rootClass != null) {
            unmarshaller.setClass(rootClass);
        }
        return unmarshaller.unmarshal(new StringReader(text));
    }

    /**
     * @return the project as XML text; the same project gives the same text
     */
    public static String getProjectAsTxt(Project project) {
        try {
            return marshal(project);
        } catch (Exception e) {
            log.error("Could not write project " + project.getName() + ": " + e.getMessage(), e);
            throw new IllegalStateException("Could not write project " + project.getName(), e);
        }
    }

    /**
     * Writes the project text to the path, gzip-compressed when Settings.getCompressProjectFile().
     */
    public static void saveProject(String text, String path) {
        boolean compress = SettingsManager.getInstance().getCompressProjectFile();
        try (OutputStream file = new FileOutputStream(path);
             OutputStream out = compress ? new GZIPOutputStream(file) : file;
             Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            log.error("Could not save project to " + path + ": " + e.getMessage(), e);
            showError("Could not save the project to\n" + path + "\n" + e.getMessage());
        }
    }

    /**
     * Reads a project, compressed or plain. Its models and curves register themselves while they
     * are read. A file that can't be read gives a message, leaves nothing of it behind and
     * returns null.
     */
    public static Project openProject(String path) {
        List<FluidModel> modelsBefore = new ArrayList<FluidModel>(FluidModel.getFluidModels());
        List<Curve> curvesBefore = new ArrayList<Curve>(Curve.getExperimentalCurves());
        try {
            Project project = (Project) unmarshal(readText(path), Project.class);
            project.setAbsoluteFilePath(new File(path).getAbsolutePath());
            // What a save would write now, so an unchanged project is not reported as changed.
            project.setProjectAsString(getProjectAsTxt(project));
            return project;
        } catch (Exception e) {
            log.error("Could not read project " + path + ": " + e.getMessage(), e);
            for (FluidModel model : new ArrayList<FluidModel>(FluidModel.getFluidModels())) {
                if (!modelsBefore.contains(model)) {
                    FluidModel.delete(XMLBinding.class, model);
                }
            }
            for (Curve curve : new ArrayList<Curve>(Curve.getExperimentalCurves())) {
                if (!curvesBefore.contains(curve)) {
                    Curve.deleteCurve(curve);
                }
            }
            showError("The file\n" + path + "\nis not a valid project file.");
            return null;
        }
    }

    /**
     * Writes an object of a mapped class (Settings, License) to an XML file; errors are logged.
     */
    public static void saveToXMLFile(Object object, String path) {
        try {
            Files.write(new File(path).toPath(), marshal(object).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log.error("Could not write " + path + ": " + e.getMessage(), e);
        }
    }

    /**
     * @return the object read from an XML file written by saveToXMLFile, or null (logged) when it
     *         can't be read
     */
    public static Object readFromXMLFile(String path) {
        try {
            return unmarshal(readText(path), null);
        } catch (Exception e) {
            log.error("Could not read " + path + ": " + e.getMessage(), e);
            return null;
        }
    }

    private static String readText(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new FileInputStream(path))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                bytes = out.toByteArray();
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Shown after the caller has returned, so no caller waits on the message. */
    private static void showError(final String message) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(Access.getFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
