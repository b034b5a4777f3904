/*
 * Swing file-chooser filter that lists directories plus files whose name ends in .png in any
 * letter case, so folders stay browsable.
 */
package de.lorsavan.jdb.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class PNGFilter extends FileFilter
{

    @Override
    public boolean accept (File file)
    {

        String filename = file.getName ();

        if (!(file.isDirectory () || filename.toLowerCase ().endsWith (".png")))
        {

            return false;
        }

        return true;
    }

    @Override
    public String getDescription ()
    {

        return "PNG-Datei (*.png)";
    }

}
