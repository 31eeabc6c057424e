/*
 * Stand-in for org.jdesktop.jdic.filetypes.AssociationService of JDIC (JDesktop Integration
 * Components), which no registry serves. Only what com.selrarex.settings.SettingsManager uses,
 * for the user's own associations. It works on Linux desktops following the freedesktop.org
 * specifications: registering writes a shared-mime-info package (mime/packages/x-EXT.xml) naming
 * the extension, and a desktop entry (applications/x-EXT.desktop) holding the open action, both
 * under $XDG_DATA_HOME or ~/.local/share; reading back gives the extension of a registered package
 * (what the callers extend or unregister); unregistering deletes both.
 * The desktop databases are refreshed when update-mime-database / update-desktop-database exist.
 */
package org.jdesktop.jdic.filetypes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AssociationService {

    private static final String MIME_XMLNS = "http://www.freedesktop.org/standards/shared-mime-info";

    /**
     * @return the user association of the extension (such as ".rheo"), or null when none is
     *         registered
     */
    public Association getFileExtensionAssociation(String fileExtension) {
        String ext = strip(fileExtension);
        File mimeFile = mimePackageFile(ext);
        if (!mimeFile.isFile()) {
            return null;
        }
        try {
            String xml = new String(Files.readAllBytes(mimeFile.toPath()), StandardCharsets.UTF_8);
            if (!xml.contains("pattern=\"*." + ext + "\"")) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // Only the user's own package file is consulted, and the Association returned carries only
        // the extension; JDIC's AssociationService also reports system associations and fills in
        // the description, MIME type, icon and actions.
        Association association = new Association();
        association.addFileExtension("." + ext);
        return association;
    }

    public void registerUserAssociation(Association association)
            throws AssociationAlreadyRegisteredException, RegisterFailedException {
        if (association.getFileExtensionList().isEmpty()) {
            throw new RegisterFailedException("The association names no file extension");
        }
        for (String extension : association.getFileExtensionList()) {
            String ext = strip(extension);
            if (mimePackageFile(ext).exists()) {
                throw new AssociationAlreadyRegisteredException("An association for ." + ext + " is already registered");
            }
        }
        for (String extension : association.getFileExtensionList()) {
            String ext = strip(extension);
            String description = association.getDescription() == null ? ext + " file" : association.getDescription();
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<mime-info xmlns=\"" + MIME_XMLNS + "\">\n"
                    + "  <mime-type type=\"" + mimeType(ext) + "\">\n"
                    + "    <comment>" + escape(description) + "</comment>\n"
                    + "    <glob pattern=\"*." + ext + "\"/>\n"
                    + "  </mime-type>\n"
                    + "</mime-info>\n";
            write(mimePackageFile(ext), xml);
            StringBuilder entry = new StringBuilder("[Desktop Entry]\nType=Application\n");
            entry.append("Name=").append(description).append('\n');
            entry.append("Comment=").append(description).append('\n');
            entry.append("MimeType=").append(mimeType(ext)).append(";\n");
            entry.append("NoDisplay=true\n");
            if (association.getIconFileName() != null) {
                entry.append("Icon=").append(association.getIconFileName()).append('\n');
            }
            for (Action action : association.getActionList()) {
                if ("open".equals(action.getVerb())) {
                    entry.append("Exec=").append(action.getCommand().replace("%1", "%f")).append('\n');
                    break;
                }
            }
            write(desktopEntryFile(ext), entry.toString());
        }
        refreshDatabases();
    }

    public void unregisterUserAssociation(Association association)
            throws AssociationNotRegisteredException, RegisterFailedException {
        for (String extension : association.getFileExtensionList()) {
            String ext = strip(extension);
            File mimeFile = mimePackageFile(ext);
            if (!mimeFile.exists()) {
                throw new AssociationNotRegisteredException("No association for ." + ext + " is registered");
            }
            File desktopFile = desktopEntryFile(ext);
            if (!mimeFile.delete() || (desktopFile.exists() && !desktopFile.delete())) {
                throw new RegisterFailedException("Could not remove the association for ." + ext);
            }
        }
        refreshDatabases();
    }

    private static File dataHome() {
        String xdg = System.getenv("XDG_DATA_HOME");
        if (xdg != null && !xdg.trim().isEmpty()) {
            return new File(xdg);
        }
        return new File(System.getProperty("user.home"), ".local" + File.separator + "share");
    }

    private static File mimePackageFile(String ext) {
        return new File(dataHome(), "mime" + File.separator + "packages" + File.separator + "x-" + ext + ".xml");
    }

    private static File desktopEntryFile(String ext) {
        return new File(dataHome(), "applications" + File.separator + "x-" + ext + ".desktop");
    }

    private static String mimeType(String ext) {
        return "application/x-" + ext;
    }

    private static String strip(String extension) {
        return extension.startsWith(".") ? extension.substring(1) : extension;
    }

    private static void write(File file, String text) throws RegisterFailedException {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RegisterFailedException("Could not write " + file + ": " + e.getMessage());
        }
    }

    private static void refreshDatabases() {
        run("update-mime-database", new File(dataHome(), "mime").getPath());
        run("update-desktop-database", new File(dataHome(), "applications").getPath());
    }

    private static void run(String command, String folder) {
        try {
            Process process = new ProcessBuilder(command, folder).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            process.waitFor();
        } catch (IOException e) {
            // the tool is not installed: the files are read when the desktop next scans them
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
