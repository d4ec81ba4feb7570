package com.talribex.common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories, so the chooser can browse, and files ending in .xml in any case.
 */
public class XMLFileFilter extends FileFilter
{
    public boolean accept(File file)
    {
        // A null file is rejected, and names such as REPORT.XML match as well.
        return file != null && (file.isDirectory() || file.getName().toLowerCase().endsWith(".xml"));
    }

    public String getDescription()
    {
        return "XML Files (*.xml)";
    }
}
