/*
 * Tracks the open project as one static current instance and runs its life cycle: saving it to a
 * .rheo file, opening another one and starting a new one. The project content comes from the
 * static FluidModel list. XMLBinding turns that content into text, and the text written by the
 * last save is kept in projectAsString. Comparing fresh text with that snapshot tells whether
 * there are unsaved changes. open and newProject both offer to save a changed project, collect its
 * curves, delete all models, drop curves no chart shows and then replace currentProject. The frame
 * title and the recent-files menu follow each save and open.
 */
package com.selrarex;

import com.selrarex.common.Version;
import com.selrarex.databinding.XMLBinding;
import com.selrarex.fitting.FittingProperty;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.Frame;
import com.selrarex.models.FluidModel;
import com.selrarex.plot.Curve;
import com.selrarex.plot.Plot;
import com.selrarex.util.Access;
import com.selrarex.util.FileChooser;
import com.selrarex.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Project {
    
    protected static Logger log = Logger.getLogger(Project.class);
    
    /**
     * open and newProject replace this instance rather than change it, so callers should read it
     * through getCurrentProject each time.
     */
    private static Project currentProject = new Project();
    private String absoluteFilePath;
    public String name = "[New Project]";
    /**
     * Set by save to the text it wrote. open and newProject compare freshly built XMLBinding text
     * with it to detect unsaved changes.
     */
    private String projectAsString;
    
    public Project() {}
    
    public String getProjectAsString() {
        return projectAsString;
    }
    
    public void setProjectAsString(String projectAsString) {
        this.projectAsString = projectAsString;
    }
    
    /**
     * Delegates to FluidModel's static accessor instead of holding a list in this object.
     */
    public List<FluidModel> getFluidModels() {
        return FluidModel.getFluidModels();
    }
    
    public void addFluidModel(FluidModel fluidModel) {
        
    }

    /**
     * Collects the curve of every fitting property of every task of every model. Null curves are
     * skipped, and each curve is kept once by equals. If two properties share a curve, it appears
     * once, at the position where it was first seen.
     */
    public List<Curve> getCurves() {
        List<Curve> curves = new ArrayList<Curve>();
        for (FluidModel fluidModel : getFluidModels()) {
            Iterator<FittingTask> iterator = fluidModel.getFittingTasks().iterator();
            while (iterator.hasNext()) {
                FittingTask task = iterator.next();
                for (FittingProperty property : task.getFittingProperties()) {
                    Curve curve = property.getCurve();
                    if (curve != null && !curves.contains(curve)) {
                        curves.add(curve);
                    }
                }
            }
        }
        return curves;
    }
    
    public void addCurve(Curve curve) {
    }
    
    public static Project getCurrentProject() {
        return currentProject;
    }

    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    public void setAbsoluteFilePath(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public String save() {
        return save(XMLBinding.getProjectAsTxt(this));
    }
    
    /**
     * Without a stored path the user picks a file first, and a cancelled chooser returns null
     * before anything is written. Once a path is stored, later saves reuse it with no prompt.
     */
    public String save(String projectAsText) {
            
            File file = null;
            boolean first = false;
            if (absoluteFilePath == null) {
                file = FileChooser.getFile(FileChooser.PROJECT, "Save", "Save Project as...", true);
                if (file == null) return null;
                absoluteFilePath = file.getAbsoluteFile().getAbsolutePath();
                first = true;
            }
            // Appends the extension to a path that lacks it, so "/home/u/run1" becomes
            // "/home/u/run1.rheo". The stored path keeps the suffix for later saves.
            if (! absoluteFilePath.endsWith(".rheo")) {
                absoluteFilePath += ".rheo";
            }
            file = new File(absoluteFilePath);
            XMLBinding.saveProject(projectAsText, absoluteFilePath);
            // Recorded only after saveProject returns, so the unsaved-changes checks compare
            // against the text that was actually written.
            setProjectAsString(projectAsText);
            // Only the first save renames the project. "run1.rheo" loses its five suffix
            // characters and becomes "run1".
            if (first) {
                String fileName = file.getName();
                if (fileName.endsWith(".rheo")) {
                    currentProject.name = fileName.substring(0, fileName.length() - 5);
                } else {
                    currentProject.name = fileName;
                }
                Access.getFrame().setTitle(Version.getShortApplicationTitle() + " - [" + currentProject.name + "]");
            }        
            
            // Add the file to the menu FILE with recent files
            if (absoluteFilePath != null) {
                Access.getFrame().getFileHistory().insertPathname(absoluteFilePath);
            }

            return absoluteFilePath;
    }
    
    /**
     * A null path goes straight to the file chooser. A path that does not exist asks the user
     * first.
     */
    public static void open(String absoluteFilePath) {
        File file = null;
        if (absoluteFilePath != null && ! new File(absoluteFilePath).exists()) {
            int answer = JOptionPane.showConfirmDialog(Access.getFrame(), "File " + absoluteFilePath + " not found!\nDo you want to select another file?");
            // Yes clears the path so the chooser opens below, and No or Cancel abandons the open.
            // Closing the dialog matches none of these, so it also leads to the chooser.
            if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CANCEL_OPTION) {
                return;
            }
            absoluteFilePath = null;
        }
        if (absoluteFilePath == null) {
            file = FileChooser.getFile(FileChooser.PROJECT, "Open", "Open Project", true);
            if (file == null) return;
            absoluteFilePath = file.getAbsoluteFile().getAbsolutePath();
        }
        // Stops on a chosen path that is empty or only blanks.
        if (absoluteFilePath == null || absoluteFilePath.trim().equals("")) return;
        
		// Asks about unsaved changes only when models exist. With no models, the current project
		// is discarded without a prompt.
		if (currentProject.getFluidModels().size() > 0) {
			boolean close = true;
            String currentProjectAsTxt = null;
            if (currentProject.getFluidModels().size() == 0 && StringUtil.isEmpty(currentProject.getProjectAsString())) {
				close = false;
			} else {
                currentProjectAsTxt = XMLBinding.getProjectAsTxt(currentProject);
                if (currentProjectAsTxt.equals(currentProject.getProjectAsString())) {
                    close = false;
				}
			}
			if (close) {
				// Yes saves, No discards and Cancel stops the open. Closing the dialog returns a
				// value none of these match, so it continues like No.
				int answer = JOptionPane.showConfirmDialog(Access.getFrame(), "Closing project " + currentProject.getName() + "!\nDo you want to save the changes?");
				if (answer == JOptionPane.YES_OPTION) {
					// Saves the text already built for the comparison; a cancelled save stops the
					// open, as Cancel does.
					if (currentProject.save(currentProjectAsTxt) == null) {
						return;
					}
				} else if (answer == JOptionPane.NO_OPTION) {
				} else if (answer == JOptionPane.CANCEL_OPTION) {
					return;
				}
			}
		}

        // Curves are gathered before deleteAll because getCurves walks the models' fitting tasks,
        // and it would find none once the models are gone.
        List<Curve> closedCurves = currentProject.getCurves();
        FluidModel.deleteAll(currentProject);
        deleteCurvesNotShown(closedCurves);
        
        if (log.isDebugEnabled()) {
            log.debug("Opening project file " + absoluteFilePath);
        }
        
        // From here on the old project is gone, whatever openProject returns.
        Project project = XMLBinding.openProject(absoluteFilePath);
        if (project == null) {
            // The old project is closed already: what is left is a new, empty one, so that a save
            // does not overwrite the old file with an empty project.
            currentProject = new Project();
            Access.getFrame().setTitle(Version.getShortApplicationTitle() + " - " + currentProject.name);
            return;
        }
        currentProject = project;
        currentProject.setAbsoluteFilePath(absoluteFilePath);

        // Expands the first model in the models tree so the opened content is visible.
        if (project.getFluidModels().size() > 0) {
            Frame.getModelsTreeForm().expand(project.getFluidModels().get(0));
        } 
        String fileName = new File(absoluteFilePath).getName();
        if (fileName.endsWith(".rheo")) {
            currentProject.name = fileName.substring(0, fileName.length() - 5);
        } else {
            currentProject.name = fileName;
        }
        // A file-backed project shows its name in brackets in the title, unlike the default name
        // of a new project.
        Access.getFrame().setTitle(Version.getShortApplicationTitle() + " - [" + currentProject.name + "]");

        // Add the file to the menu FILE with recent files
        if (absoluteFilePath != null) {
            Access.getFrame().getFileHistory().insertPathname(absoluteFilePath);
        }
    } 
    
    /**
     * Runs the same close sequence as open, then installs an empty Project instead of reading a
     * file.
     */
    public static void newProject() {
        boolean close = true;
        String projectText = null;
        // No models and no saved text means nothing can be lost, so no prompt is shown.
        if (currentProject.getFluidModels().size() == 0 && StringUtil.isEmpty(currentProject.getProjectAsString())) {

            close = false;
        } else {
            // Check whether the project has been modified since it was read or saved
            projectText = XMLBinding.getProjectAsTxt(currentProject);
            if (projectText.equals(currentProject.getProjectAsString())) {
                close = false;
            }
        }    
        if (close) {
			int answer = JOptionPane.showConfirmDialog(Access.getFrame(), "Closing project " + currentProject.getName() + "!\nDo you want to save the changes?");
			if (answer == JOptionPane.YES_OPTION) {
				// a cancelled save keeps the project open
				if (currentProject.save(projectText) == null) {
					return;
				}
			} else if (answer == JOptionPane.NO_OPTION) {
			} else if (answer == JOptionPane.CANCEL_OPTION) {
				return;
			}
        }
        
        // Same order as in open: the curves are gathered while the models still exist.
        List<Curve> closedCurves = currentProject.getCurves();
        FluidModel.deleteAll(currentProject);
        deleteCurvesNotShown(closedCurves);
        // The new project has no path, so its first save opens the chooser.
        currentProject = new Project();
        Access.getFrame().setTitle(Version.getShortApplicationTitle() + " - " + Project.getCurrentProject().name);
    } 

    /**
     * The experimental curves of a closed project leave the list offered to fitting tasks, except
     * those a chart still shows (they stay until deleted from it).
     */
    private static void deleteCurvesNotShown(List<Curve> curves) {
        for (Curve curve : curves) {
            boolean shown = false;
            for (Plot plot : Access.getPlots()) {
                // The |= keeps shown true once any plot lists the curve. The loop still visits
                // every plot.
                shown |= plot.getExpCurves().contains(curve);
            }
            if (!shown) {
                // Runs only for curves that no plot's experimental list contains.
                Curve.deleteCurve(curve);
            }
        }
    }
}
