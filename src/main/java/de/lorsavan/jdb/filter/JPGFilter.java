/*
 * Swing file-chooser filter that lists directories plus files ending in .jpg or .jpeg, compared in
 * lower case so any capitalisation of either extension matches.
 */
package de.lorsavan.jdb.filter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JPGFilter extends FileFilter
{

    @Override
    public boolean accept (File file)
    {

        String filename = file.getName ();

        if (!(file.isDirectory () || filename.toLowerCase ().endsWith (".jpg") || filename.toLowerCase ().endsWith (".jpeg")))
        {

            return false;
        }

        return true;
    }

    @Override
    public String getDescription ()
    {

        return "JPG-Datei (*.jpg, *.jpeg)";
    }

}
