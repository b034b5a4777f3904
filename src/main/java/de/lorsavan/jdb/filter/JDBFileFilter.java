/*
 * Swing file-chooser filter that lists directories plus files whose name ends in .jdb in any
 * letter case, so folders stay browsable.
 */
package de.lorsavan.jdb.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JDBFileFilter extends FileFilter
{

    @Override
    public boolean accept (File file)
    {

        String filename = file.getName ();

        if (!(file.isDirectory () || filename.toLowerCase ().endsWith (".jdb")))
        {

            return false;
        }

        return true;
    }

    @Override
    public String getDescription ()
    {

        return "JDB-Datei (*.jdb)";
    }

}
