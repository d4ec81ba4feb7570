/*
 * File chooser filter that shows directories, so the user can browse, and plain files whose
 * extension is ktl, zip or txt in any letter case.
 */
package com.talribex.ui.common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class LicenseFileFilter extends FileFilter
{
    public LicenseFileFilter()
    {

    }

    public boolean accept(File myFile)
    {
        if (myFile != null)
        {
            if (myFile.isDirectory())
            {
                return true;
            }
        }
        boolean accept = myFile.isFile();

        if (accept)
        {
            String Suffix = this.getSuffix(myFile);
            if (Suffix != null)
            {
                accept = Suffix.equalsIgnoreCase("ktl") || Suffix.equalsIgnoreCase("zip") || Suffix.equalsIgnoreCase("txt");
            }
            else
            {
                // Files without an extension are rejected.
                accept = false;
            }
        }
        return accept;
    }

    public String getDescription()
    {
        return "Offset Explorer License Files (*.ktl, *.txt)";
    }

    public String getSuffix(File MyFile)
    {
        String Str = MyFile.getPath();
        String Suffix = null;

        // Uses the last dot in the whole path: "key.KTL" gives index 3 and suffix "ktl"; a leading
        // dot (index 0) or a trailing dot yields null.
        int iIndex = Str.lastIndexOf('.');
        if ((iIndex > 0) && (iIndex < (Str.length() - 1)))
        {
            Suffix = Str.substring(iIndex + 1).toLowerCase();
        }

        return Suffix;
    }

}
