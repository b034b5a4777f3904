package de.lorsavan.jdb.export;

import de.lorsavan.jdb.core.Entry;
import de.lorsavan.util.gui.LocaleFrame;
import de.lorsavan.util.gui.dialog.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Swing worker for exporting the entries into a CSV file.
 */
final class ExportCSVTask extends SwingWorker<Exception, Void> {
    /**
     * Frame for the entire GUI.
     */
    private LocaleFrame gui;

    /**
     * Dialog to show the progress inside this task.
     */
    private ProgressDialog dialog_progress;

    /**
     * List with all attribute names to export.
     */
    private List<String> attributeList;

    /**
     * List with all entries to export.
     */
    private List<Entry> entryList;

    /**
     * File to export the entries.
     */
    private File file;

    /**
     * Separator between the fields inside the file. This is usually a whitespace, semicolon, comma or tabulator sign and can be configured during the dialog.
     */
    private String separator;


    /**
     * Constructor
     *
     * @param p_gui            parent frame for this thread
     * @param p_dialogProgress progress dialog for this thread
     * @param p_attributeList  list with all attribute name to export
     * @param p_entryList      list with all entries to export
     * @param p_file           file to export the data
     * @param p_separator      separator between the fields inside the CSV file
     */
    ExportCSVTask(LocaleFrame p_gui, ProgressDialog p_dialogProgress, List<String> p_attributeList, List<Entry> p_entryList, File p_file,
            String p_separator) {
        this.gui = p_gui;
        this.dialog_progress = p_dialogProgress;
        this.attributeList = p_attributeList;
        this.entryList = p_entryList;
        this.file = p_file;
        this.separator = p_separator;
    }


    @Override
    public Exception doInBackground() {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        Exception exception = null;
        // Stays null if creating the temp file fails, which skips both the move and the delete
        // below.
        File tempFile = null;

        // creates all necessary files
        try {
            // initializes needed files
            tempFile = File.createTempFile("JDBCSVExport", ".csv", file.getAbsoluteFile().getParentFile());

            // Data goes to the temp file only, so a failed export leaves an existing target file
            // as it was.
            fos = new FileOutputStream(tempFile, false);
            // The file is written as UTF-8 whatever the platform default is.
            osw = new OutputStreamWriter(fos, Charset.forName("UTF-8"));

            // Progress updates are posted to the event thread because this method runs on a worker
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dialog_progress.config("", gui.getLocaleString("ExportCSVHeader"), 0);
                }
            });

            boolean firstHeader = true;
            for (String attribute : attributeList) {
                if (firstHeader) {
                    firstHeader = false;
                } else {
                    osw.write(separator);
                }

                osw.write('"');
                // Every field is quoted and inner quotes are doubled, so separators and quotes
                // inside a value survive. For example, say "hi" is written as "say ""hi""".
                // replaceAll takes a regex, but a lone quote has no special meaning in one.
                attribute = attribute.replaceAll("\"", "\"\"");
                osw.write(attribute);
                osw.write('"');
            }
            // Rows end with the platform line separator, so the same export differs between
            // systems.
            osw.write(System.getProperty("line.separator"));

            final int entrySize = entryList.size();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dialog_progress.config(gui.getLocaleString("LabelEntry"), gui.getLocaleString("ExportCSVEntry"), entrySize);
                }
            });

            for (Entry entry : entryList) {
                boolean firstEntry = true;
                for (String attribute : attributeList) {
                    if (firstEntry) {
                        firstEntry = false;
                    } else {
                        osw.write(separator);
                    }

                    osw.write('"');
                    String entryString = entry.getAttribute(attribute);
                    entryString = entryString.replaceAll("\"", "\"\"");
                    osw.write(entryString);
                    osw.write('"');
                }
                osw.write(System.getProperty("line.separator"));

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        dialog_progress.step_end();
                    }
                });
            }
        } catch (Exception e) {
            // Failures are returned rather than thrown, so done() can report them.
            exception = e;
        } finally {
            // closes the streams
            if (osw != null) {
                try {
                    osw.close();
                } catch (Exception e) {
                    exception = e;
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    exception = e;
                }
            }
        }

        // moves the temp file to the export file
        if (tempFile != null && tempFile.exists()) {
            // Only a fully written and closed temp file replaces the target. Otherwise the temp
            // file is deleted.
            if (exception == null) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        dialog_progress.config("", gui.getLocaleString("ExportCSVWrite", file.getAbsolutePath()), 0);
                    }
                });

                try {
                    // the temp file lies beside the export file, so one atomic move replaces it
                    Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (Exception e) {
                    exception = e;
                }
            } else {
                try {
                    tempFile.delete();
                } catch (Exception ignored) {
                }
            }
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dialog_progress.end();
            }
        });

        return exception;
    }


    @Override
    public void done() {
        dialog_progress.end();

        Exception exception = null;
        try {
            // get() returns the exception from doInBackground. Failures of get() itself, such as
            // cancellation, are shown the same way.
            exception = get();
        } catch (Exception e) {
            exception = e;
        }

        // checks for an exception
        if (exception != null) {
            JOptionPane.showMessageDialog(gui, exception.getLocalizedMessage(), gui.getLocaleString("Error"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
