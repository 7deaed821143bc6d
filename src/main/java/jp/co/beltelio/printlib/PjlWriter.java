package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintStreamWriter;

import java.io.OutputStream;

/**
 * Handles PJL job commands.
 */
class PjlWriter extends PrintStreamWriter {
    /**
     * Constructor.
     * @param os The output stream.
     */
    public PjlWriter(OutputStream os) {
        super(os);
    }

    /**
     * Write the PJL header to begin a PJL command.
     */
    protected void writePjlHeader() {
        put("@PJL");
    }

    /**
     * Write a value.
     * @param value The value.
     */
    protected void writeValue(Object value) {
        // 文字列はShift-JISで送信する
        if (value instanceof String) {
            String str = (String)value;

            try {
                put(str, "Shift-JIS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (value instanceof byte[]) {
            put((byte[])value);
        } else {
            put(value.toString());
        }
    }

    /**
     * Writes a PJL SET command with a single value.
     * @param variable The variable to set.
     * @param value The value.
     */
    public void writeSetting(String variable, Object value) {
        writeSetPrefix(variable);
        // A null value still writes "SET variable=" followed by the line end.
        if(value != null){
            writeValue(value);
        }
        put("\r\n");
    }

    /**
     * Writes a PJL JOB command.
     * @param options The options as (name, value) pairs.
     */
    public void writeJobCommand(Object... options) {
        int index = 0;
        writePjlHeader();
        put(" ");
        put("JOB");
        while (index < options.length) {
            final Object name = options[index++];
            final Object value = options[index++];
            if (!(name instanceof String)) {
                break;
            }
            put(" ");
            put((String) name);
            put("=");
            writeValue(value);
        }
        put("\r\n");
    }

    /**
     * Writes the Universal Exit Language sequence.
     */
    public void writeUelReset() {
        // The Universal Exit Language sequence: ESC followed by %-12345X.
        put("\u001b%-12345X");
    }

    /**
     * Writes a PJL COMMENT command.
     * @param comment The comment.
     */
    public void writeComment(String comment) {
        writePjlHeader();
        put(" ");
        put("COMMENT");
        put(" ");
        put(comment);
        put("\r\n");
    }

    /**
     * Writes a PJL ENTER LANGUAGE command.
     * @param language The language.
     */
    public void enterLanguage(String language) {
        writePjlHeader();
        put(" ");
        put("ENTER LANGUAGE=");
        put(language);
        put("\r\n");
    }

    /**
     * Writes a PJL EOJ command to complete a job.
     * @param jobName The job name. Can be NULL to skip the job name.
     */
    public void writeEndOfJob(String jobName) {
        writePjlHeader();
        put(" ");
        put("EOJ");
        if (jobName != null) {
            put(" ");
            put("NAME=");
            put(jobName);
        }
        put("\r\n");
    }

    /**
     * Appends the PJL SET command with a variable.
     * @param variable The variable.
     */
    public void writeSetPrefix(String variable) {
        writePjlHeader();
        put(" ");
        put("SET");
        put(" ");
        put(variable);
        put("=");
    }
}
