package com.selrarex.io;

import com.selrarex.plot.Curve;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.jfree.data.xy.XYDataItem;

/**
 * Write csv files.
 */
public class CSVWriter{
    
    /** File to write. */
    private File file = null;
    
    /** Field delimiter, usually a comma. */
    private char fieldDelimiter;
    
    public CSVWriter(){
        this(null, ',');
    }
    
    /**
     * The file starts unset, and write throws IllegalStateException until setFile is called.
     */
    public CSVWriter(String htmlInfo, char fieldDelimiter){
        this.file = null;
        this.fieldDelimiter = fieldDelimiter;
    }
    
    /**
     * Write the curve to the file. 
     * @throws java.io.IOException
     * @throws java.lang.IllegalStateException if no file is set
     */
    public void write(Curve curve) throws IOException, IllegalStateException{

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
       
        if (file == null){
            throw new IllegalStateException("File is not set");
        }
        
        fileWriter = new FileWriter(file);
        bufferedWriter = new BufferedWriter(fileWriter);
        BufferedWriter buff = bufferedWriter;
        try {
            int numberOfPoints = 0;
            List<XYDataItem> xyDataItems = curve.getXYDataItems();
            // Each info line is written as "# ...", which CSVReader and SSVReader read back as info
            // lines.
            String[] htmlInfo = curve.getHtmlInfo().split("\n");
        
            for(int i=0; i<htmlInfo.length; i++){
                buff.write("# ");
                buff.write(htmlInfo[i]);
                buff.newLine();
            }
        
            // CSVReader takes the first line that is not a comment as the column keys.
            buff.write("N" + fieldDelimiter + curve.getXLabel() + fieldDelimiter + curve.getYLabel());
            buff.newLine();
        
            // Scientific notation with seven fraction digits and at least two exponent digits: 1234.5
            // becomes "1.2345000E03". Values go through float first, so only float precision is kept.
            DecimalFormat formatter = new DecimalFormat("0.0000000E00"); 
        
            for(XYDataItem xyDataItem : xyDataItems){     
                numberOfPoints++;
                // The first column is a 1-based point index. CSVReader reads it as a row key and
                // discards it.
                buff.write(""+ numberOfPoints);
                buff.write(fieldDelimiter);
                buff.write(formatter.format(xyDataItem.getX().floatValue())); 
                buff.write(fieldDelimiter);
                buff.write(formatter.format(xyDataItem.getY().floatValue()));
                buff.newLine();
            }
        
        } finally {
            // Closing flushes the buffered data, and also runs when a write fails, so the file is
            // not left open.
            bufferedWriter.close();
        }
    }
                 
    /**
     * Set the file.
     * @param file 
     */
    public void setFile(File file){
        this.file = file;
    }
}
