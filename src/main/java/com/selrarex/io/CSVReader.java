package com.selrarex.io;

import com.selrarex.plot.Curve;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/** Read files with comma separated values. */
public class CSVReader{
    
    /** Logger */
    protected static Logger log = Logger.getLogger(CSVReader.class);      
    
    /** File to load. */
    private File file = null;
    
    /** Field delimiter, usually a comma. */
    private char fieldDelimiter;
    
    /** Text delimiter, usually a quotation mark. */
    private char textDelimiter;

    /**
     * Comma field delimiter and double-quote text delimiter. setFile must be called before
     * readCurve.
     */
    public CSVReader(){
        this(null, ',', '"');
    }
    
    /**
     * Constructor
     * @param file
     * @param fieldDelimiter 
     * @param textDelimiter 
     */
    public CSVReader(File file, char fieldDelimiter, char textDelimiter){
        this.file = file;
        this.fieldDelimiter = fieldDelimiter;
        this.textDelimiter = textDelimiter;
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
        // The header is built only for an existing file. A missing file makes FileReader throw
        // FileNotFoundException below.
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
            String line;
            List<String> columnKeys = null;
            
            int numberOfLines = 0;
            int lineNumber = 0;
            line = bufferedReader.readLine();
            while (line != null) {
                
                // Lines are trimmed before the '#' test, so indented comment lines still count as
                // comments.
                String curPixLine = line.trim();
                
                if (!curPixLine.startsWith("#")) {
                    
                    // The first non-comment line is the header with column keys, and every later
                    // one is data. Comment lines are not counted.
                    if (numberOfLines == 0){
                        columnKeys = extractColumnKeys(curPixLine);  
                    } else {
                        try {
                            // lineNumber starts at 0 and counts comment lines too. A line that
                            // fails is logged and skipped, and reading goes on.
                            extractRowKeyAndData(curPixLine, curve, columnKeys);
                        } catch(ParseException | NumberFormatException pe){
                            log.warn("Error while reading line " + lineNumber + ": " + curPixLine);
                        }
                    }
                    numberOfLines = numberOfLines + 1;
                    
                } else {    
                    // A lone "#" adds nothing. "# note" appends "<br> note".
                    if (curPixLine.length() > 1 && curPixLine.startsWith("#")){
                        htmlInfo.append("<br>");
                        htmlInfo.append(curPixLine.substring(1, curPixLine.length()));
                    }
                }
                
                line = bufferedReader.readLine();
                lineNumber++;
            }  
            
            curve.setHtmlInfo(htmlInfo.toString()); 

        } finally {
            // Closing the BufferedReader also closes the FileReader, so the second close has no
            // further effect.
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
     * Get the Column keys, located on the first line of the file. 
     * @param curPixLine
     * @return list of column keys
     */
    private List<String> extractColumnKeys(String curPixLine) {
        // Splits only on fieldDelimiter, so a delimiter inside quotes still splits the field.
        List<String> columnKeys = new ArrayList<String>();
        
        int fieldColount = 0;
        int fieldStartIndex = 0;
      
        for(int i=0; i<curPixLine.length(); i++){
            
            if (curPixLine.charAt(i) == fieldDelimiter){
                
                // The first field is dropped. "id,\"x\",\"y\"" gives [x, y].
                if (fieldColount > 0){
                    String curPixCol = curPixLine.substring(fieldStartIndex, i);
                    columnKeys.add(removeStringDelimiters(curPixCol));
                }
                
                fieldStartIndex = i+1;
                fieldColount++;
            }
        }
        
        // The text after the last delimiter is always added, even if it is empty.
        columnKeys.add(removeStringDelimiters(curPixLine.substring(fieldStartIndex, curPixLine.length())));
        
        return columnKeys;
    }

    /**
     * Extract the row key and the data of a row other than the first one,
     * and add the data point to the curve.
     * @param curPixLine
     * @param curve
     * @param columnKeys
     */
    private void extractRowKeyAndData(String curPixLine, Curve curve, List<String> columnKeys) throws ParseException {

        // Field 0 is a row key that is discarded, field 1 is x and field 2 is y. "1,2.5,3.0" adds
        // the point (2.5, 3.0).
        double x = 0;
        double y = 0;
        int fieldColount = 0;
        int fieldStartIndex = 0;
        
        for(int i=0; i<curPixLine.length(); i++){
            
            if (curPixLine.charAt(i) == fieldDelimiter || i == curPixLine.length()-1){
                
                if (fieldColount == 0){
                    String rowKey = curPixLine.substring(fieldStartIndex, i);
                    rowKey = removeStringDelimiters(rowKey);
                    
                } else if (fieldColount == 1){
                    String curPixCol = curPixLine.substring(fieldStartIndex, i);
                    curPixCol = removeStringDelimiters(curPixCol);
                    x = Double.parseDouble(curPixCol);
                    
                }  else if (fieldColount == 2){
                    // When the field ends at the last character, i points at that character, so
                    // i+1 keeps it in the substring; before a delimiter, i ends the field.
                    String curPixCol = curPixLine.substring(fieldStartIndex, curPixLine.charAt(i) == fieldDelimiter ? i : i+1);
                    curPixCol = removeStringDelimiters(curPixCol);
                    y = Double.parseDouble(curPixCol);
                    curve.add(x, y, false);
                    // Columns after the third are ignored.
                    break;
                }
                        
                fieldStartIndex = i+1;
                fieldColount++;
            }
        }
    }

    /**
     * Trim the string and remove the text delimiters at its extremities.
     * @param curPixCol
     * @return the cleaned string
     */
    private String removeStringDelimiters(String curPixCol) {
        // remove extremities spaces 
        curPixCol = curPixCol.trim();

        // Trims, then strips at most one text delimiter at each end: "\"x\"" becomes x. An empty
        // field stays empty.
        if (!curPixCol.isEmpty() && curPixCol.charAt(0) == textDelimiter) {
            curPixCol = curPixCol.substring(1);
        }

        if (!curPixCol.isEmpty() && curPixCol.charAt(curPixCol.length() - 1) == textDelimiter) {
            curPixCol = curPixCol.substring(0, curPixCol.length() - 1);
        }

        return curPixCol;
    }
            
            
    /**
     * Set the file.
     * @param file 
     */
    public void setFile(File file){
        this.file = file;
    }
}
