package beldetia.clustering;

import java.io.PrintStream;

/**
 * Writes the results as text, the values of a line separated by a space.
 */
public class TextResultProcessor implements ResultProcessor {
    private PrintStream out;

    // true while the current line has no value yet
    private boolean lineStart = true;

    public TextResultProcessor(PrintStream out) {
        this.out = out;
    }

    /**
     * Writes nothing: text output has no header.
     */
    public void printHeader(boolean withId) {
    }

    /**
     * Writes the identifier of the object.
     */
    public void process(int i, int j, int objId, boolean bin, int fpsize) {
        setInt(objId);
    }

    /**
     * Writes the identifier of the object.
     */
    public void process(int i, int j, int objId, int fpsize) {
        setInt(objId);
    }

    public void setInt(int value) {
        print(String.valueOf(value));
    }

    public void setFloat(float value) {
        print(String.valueOf(value));
    }

    private void print(String value) {
        if (!lineStart)
            out.print(' ');
        out.print(value);
        lineStart = false;
    }

    /**
     * Ends the line and flushes the output.
     */
    public void writeln() {
        out.println();
        out.flush();
        lineStart = true;
    }

    /**
     * Writes the header in a line.
     */
    public void writeHeader(String name) {
        out.println(name);
    }
}
