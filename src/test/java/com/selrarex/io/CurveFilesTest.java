/*
 * Tests CSVReader, SSVReader and CSVWriter on small text files written into a JUnit temporary
 * folder. They check which lines yield points, how comment lines turn into a curve's HTML info,
 * how curve names get a counter, how missing or unset files are refused, and that a written curve
 * reads back. Points are compared pairwise through assertPoints.
 */
package com.selrarex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrarex.plot.Curve;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rules of the curve file readers and of the writer. */
public class CurveFilesTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8. TemporaryFolder.newFile throws if the name is already taken, so
     * each file in a test needs its own name.
     */
    private File file(String name, String text) throws IOException {
        File f = folder.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * The xy values alternate x and y, so assertPoints(c, 0.1, 5, 1.0, 7.5) expects 2 points. The
     * count is checked before any value.
     */
    private static void assertPoints(Curve curve, double... xy) {
        assertEquals("points", xy.length / 2, curve.getItemCount());
        for (int i = 0; i < xy.length / 2; i++) {
            assertEquals(xy[2 * i], curve.getX(i), 1e-12);
            assertEquals(xy[2 * i + 1], curve.getY(i), 1e-12);
        }
    }

    @Test
    public void csvSkipsHeaderAndRowKeyAndKeepsComments() throws IOException {
        // Holds two comment lines, one of them a bare "#", an indented comment between the rows,
        // and a row with a fourth column.
        File f = file("a.csv", "# measured at 20C\n#\nN,\"rate\",\"stress\"\n1,0.1,5\n  # indented note\n2,1.0,7.5,99\n3,10,9\n");
        Curve curve = new CSVReader(f, ',', '"').readCurve();
        // the header line gives no point, the 4th column is ignored
        assertPoints(curve, 0.1, 5, 1.0, 7.5, 10, 9);
        // The curve is named after the file name alone, while the info starts with the full path.
        assertEquals("a.csv", curve.getName());
        assertTrue(curve.getHtmlInfo(), curve.getHtmlInfo().startsWith("File: " + f.getPath()));
        // The expected ending shows the bare "#" line adds nothing between the two notes.
        assertTrue(curve.getHtmlInfo(), curve.getHtmlInfo().endsWith("<br> measured at 20C<br> indented note"));
    }

    @Test
    public void csvOtherDelimitersAndQuotedFields() throws IOException {
        // Uses ";" as the delimiter and "'" as the quote. The quoted field with spaces around it
        // reads as 2.5, "3E2" reads as 300, and the unquoted last row still gives a point.
        File f = file("b.csv", "'k';'x';'y'\n'a'; '2.5' ;'3E2'\nb;4;5\n");
        assertPoints(new CSVReader(f, ';', '\'').readCurve(), 2.5, 300, 4, 5);
        // with the comma reader the semicolon lines hold one field and give no point
        assertEquals(0, new CSVReader(f, ',', '"').readCurve().getItemCount());
    }

    @Test
    public void csvLineWithBadNumberIsSkipped() throws IOException {
        // The rows holding "abc" and "n/a" are dropped whole, leaving the points (1,2) and (5,6).
        File f = file("c.csv", "N,x,y\n1,1,2\n2,abc,3\n3,4,n/a\n4,5,6\n");
        assertPoints(new CSVReader(f, ',', '"').readCurve(), 1, 2, 5, 6);
        // an empty field, in the header or in a row, is read as empty; a blank first line is the header
        f = file("h.csv", "N,x,y,\n1,1,2\n2,,3\n3,4,5\n");
        assertPoints(new CSVReader(f, ',', '"').readCurve(), 1, 2, 4, 5);
        // With the blank line taken as the header, the "N,x,y" line fails as a number row, and
        // only the point (1,2) is left.
        f = file("i.csv", "\nN,x,y\n1,1,2\n");
        assertPoints(new CSVReader(f, ',', '"').readCurve(), 1, 2);
    }

    @Test
    public void curvesAreNamedBesideUnnamedAndUntypedCurves() throws IOException {
        // Two unnamed experimental curves exist while the file curves get their names. They are
        // deleted in finally, so they do not stay around for later tests.
        Curve unnamed = new Curve(Curve.EXPERIMENTAL_TYPE);
        Curve unnamedToo = new Curve(Curve.EXPERIMENTAL_TYPE);
        try {
            File f = file("f.csv", "N,x,y\n1,1,2\n");
            Curve first = new CSVReader(f, ',', '"').readCurve();
            // A second curve read from the same file gets the full name "f.csv (1)".
            assertEquals("f.csv (1)", new CSVReader(f, ',', '"').readCurve().getFullName());
            Curve untyped = new Curve();
            // Copying into a fresh untyped curve gives it the name with the next counter, "(2)".
            first.copyTo(untyped);
            assertEquals("f.csv (2)", untyped.getFullName());
            // a log scale can't start at 0: no point, rather than NaN points
            assertEquals(0, untyped.initData(true, 5, 0, 100));
        } finally {
            Curve.deleteCurve(unnamedToo);
            Curve.deleteCurve(unnamed);
        }
    }

    @Test
    public void ssvTakesFirstTwoNumbersOfEachLine() throws IOException {
        // Holds a words line, a line that starts with a word, a one-number line and a blank line.
        File f = file("d.txt", "# rheometer run\nrate stress\n0.1   5\nT 1.0 7.5 8.5\n42\n\n10 9\n");
        Curve curve = new SSVReader(f).readCurve();
        // the words line and the one-number line give no point
        assertPoints(curve, 0.1, 5, 1.0, 7.5, 10, 9);
        assertTrue(curve.getHtmlInfo(), curve.getHtmlInfo().endsWith("<br> rheometer run"));
    }

    @Test
    public void readersRefuseMissingOrUnsetFile() throws IOException {
        // The file is never created.
        File missing = new File(folder.getRoot(), "missing.csv");
        try {
            new CSVReader(missing, ',', '"').readCurve();
            throw new AssertionError("CSV read of a missing file");
        } catch (FileNotFoundException expected) {
        }
        try {
            new SSVReader(missing).readCurve();
            throw new AssertionError("SSV read of a missing file");
        } catch (FileNotFoundException expected) {
        }
        try {
            // A reader made without a file is refused with IllegalStateException.
            new CSVReader().readCurve();
            throw new AssertionError("read without a file");
        } catch (IllegalStateException expected) {
        }
        try {
            // The curve to write comes from a real file, so only the writer's missing file can
            // cause the refusal.
            new CSVWriter().write(new CSVReader(file("e.csv", "N,x,y\n1,1,1\n"), ',', '"').readCurve());
            throw new AssertionError("write without a file");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void writtenCurveReadsBackWithAllPointsAndInfo() throws IOException {
        Curve curve = new Curve(Curve.MODEL_TYPE);
        curve.setName("written");
        curve.setHtmlInfo("<h2>written</h2>\nline two");
        // The values span several orders of magnitude and include a negative one.
        double[] xy = {1e-3, 12.5, 0.5, -3.25, 1234.5678, 9.87654321e7};
        for (int i = 0; i < xy.length; i += 2) {
            curve.add(xy[i], xy[i + 1], false);
        }
        File f = new File(folder.getRoot(), "out.csv");
        // The info text goes in as a header, with each of its lines written with "# " in front and
        // ended by the platform line separator.
        CSVWriter writer = new CSVWriter(curve.getHtmlInfo(), ',');
        writer.setFile(f);
        writer.write(curve);

        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("# <h2>written</h2>" + System.lineSeparator() + "# line two"));

        // Reading back turns those "# " lines into info again.
        Curve back = new CSVReader(f, ',', '"').readCurve();
        assertEquals(curve.getItemCount(), back.getItemCount());
        for (int i = 0; i < curve.getItemCount(); i++) {
            // the writer keeps float precision
            assertEquals(curve.getX(i), back.getX(i), Math.abs(curve.getX(i)) * 1e-6);
            // The tolerance is relative: for 9.87654321e7 it is about 98.8.
            assertEquals(curve.getY(i), back.getY(i), Math.abs(curve.getY(i)) * 1e-6);
        }
        assertTrue(back.getHtmlInfo(), back.getHtmlInfo().endsWith("<br> <h2>written</h2><br> line two"));
    }
}
