package com.selrarex;

import com.selrarex.common.Version;
import com.selrarex.gui.Frame;
import com.selrarex.util.FileUtil;
import com.selrarex.util.StringUtil;

import javax.swing.SwingUtilities;

public class Main {
    
    /**
     * Create the GUI and show it. For thread safety, this method should be invoked
     * from the event-dispatching thread.
     */
    private static void createAndShowGUI() {
        //Create and set up the window.
        Frame frame = Frame.builFrame();
        
        frame.setIconImage(SelraRex.getIconFromResources("FluidModelSmallIcon").getImage());
        frame.setTitle(Version.getShortApplicationTitle() + " - " + Project.getCurrentProject().name);
        frame.setLocationRelativeTo(null); // Center on screen
        frame.setStatus2("");
        frame.setStatus1("");
        
        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }
    
    public static void main(String[] args) {
        String fileToOpen = null;
        // Arguments are read in order. "DEVELOPMENT" in any letter case turns off production mode.
        // If several existing .rheo files are given, the last one wins.
        for (String arg : args) {
            if (arg.equalsIgnoreCase("DEVELOPMENT")) {
                SelraRex.isProduction = false;
            } else if (! StringUtil.isEmpty(arg) && arg.endsWith(".rheo") && FileUtil.fileExists(arg)) {
                fileToOpen = arg;
            }
        }
        
        // Runs on the main thread before any window exists. If it fails, the process exits with
        // status -1.
        SelraRex.initialise();
        if (! SelraRex.isInitialised()) {
            System.out.println("Selrarex coult not be initialised");
            System.exit(-1);
        }
	final String fileToOpenFinal = fileToOpen;	
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            // The project opens only after the frame is built, because Project.open uses the frame
            // for its dialogs, the title and the file history.
            public void run() {
                createAndShowGUI();
                if (! StringUtil.isEmpty(fileToOpenFinal)) {
		     Project.open(fileToOpenFinal);
                }
            }
        });
    }
}
