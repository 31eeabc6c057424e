/*
 * Reads a space-separated text file into an experimental Curve named after the file. Lines
 * starting with # are gathered into the curve's HTML info, after a header that gives the file path
 * and modification time. Every other line goes to extractData, which adds a point made from the
 * first two numbers it finds. Unlike the CSV reader, no header line of column keys is expected.
 */
package com.selrarex.io;

import com.selrarex.plot.Curve;
import com.selrarex.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;

/** Read files with space separated values. */
public class SSVReader{
    
    /** Logger */
    protected static Logger log = Logger.getLogger(SSVReader.class);      
    
    /** File to load. */
    private File file = null;
    
    /** Field delimiter, a single space. */
    private String fieldDelimiter;
    
    /**
     * Constructor
     * @param file
     */
    public SSVReader(File file){
        this.file = file;
        // Because lines are split on this single space, a run of spaces produces empty fields,
        // which extractData skips; tabs are not delimiters.
        this.fieldDelimiter = " "; /// one space
    }
    
    /**
     * Read the file. 
     * @return the curve read from the file
     * @throws java.io.IOException
     * @throws java.lang.IllegalStateException if no file is set
     */
    public Curve readCurve() throws IOException, IllegalStateException{

        if (file == null){
            throw new IllegalStateException("File is not set");
        }
        
        Curve curve = null;        
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;    
        curve = new Curve(Curve.EXPERIMENTAL_TYPE);
        curve.setName(file.getName());
        StringBuilder htmlInfo = new StringBuilder();
        if (file.exists()) {
            htmlInfo.append("File: ");
            htmlInfo.append(file.getPath());
            htmlInfo.append("<br>Data read on the ");
            Date date = new Date(file.lastModified());
            htmlInfo.append(DateFormat.getDateTimeInstance().format(date));
        }
        
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            
            int lineNumber = 0;
            String line = bufferedReader.readLine();

            while (line != null) {
                lineNumber = lineNumber + 1;
                String curPixLine = line.trim();
                
                if (!curPixLine.startsWith("#")) {
                    try{
                        extractData(curPixLine, curve);
                    } catch(ParseException pe){
                        log.warn("Error while reading line " + lineNumber + ": " + curPixLine);
                    }
                        
                } else {         
                    // A bare # adds nothing; for a longer comment line, the text after # is
                    // appended on a new HTML line.
                    if (curPixLine.length() > 1 && curPixLine.startsWith("#")){
                        htmlInfo.append("<br>");
                        htmlInfo.append(curPixLine.substring(1, curPixLine.length()));
                    }
                }
                
                line = bufferedReader.readLine();
            }   
            
            // Set only after the whole file has been read; if reading throws, the finally block
            // still closes the readers.
            curve.setHtmlInfo(htmlInfo.toString());                        

        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }
        }        
        return curve;                        
    }
        
    /**
     * Extract the first two numeric values of a line and add them to the curve as a point.
     * @param curPixLine
     * @param curve
     */
    private void extractData(String curPixLine, Curve curve) throws ParseException {

        double x = 0.0;
        double y = 0.0;
        
        boolean xFound = false;
        boolean yFound = false;
        String[] array = curPixLine.split(fieldDelimiter);
        
        // A line with fewer than two fields, an empty line included, adds no point.
        if (array.length < 2){
            return;
        }
        
        // Example: 1.0  2.5 7 splits into 1.0, an empty field, 2.5 and 7; the empty field is
        // skipped, x becomes 1.0, y becomes 2.5, and the loop stops, so 7 is ignored.
        for (String string : array) {
            try {
                if (!StringUtil.isEmpty(string)) {
                    // A non-numeric field, such as a text label, throws and is skipped, so t 3 4
                    // still gives the point (3, 4).
                    double val = Double.valueOf(string);
                    if (xFound) {
                        y = val;
                        yFound = true;
                        break;
                    } else {
                        x = val;
                        xFound = true;
                    }
                }
            } catch (NumberFormatException e) {
                // not a number: skip this field
            }
        }

        // Only a complete pair is added, so a line holding a single number adds nothing.
        if (xFound && yFound) {
            curve.add(x, y, false);
        }
    }
               
}
