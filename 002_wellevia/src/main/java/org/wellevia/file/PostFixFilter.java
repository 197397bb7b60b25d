/*
 * Filters files by extension for both Swing file choosers and java.io listings: the pattern is cut
 * to its text from the last dot and upper-cased once, and accept compares each file's upper-cased
 * suffix against it.
 */
package org.wellevia.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class PostFixFilter extends FileFilter implements java.io.FileFilter {
    private String pattern;
    private String description;

    public PostFixFilter ( String pattern , String description ) {
        this.pattern = checkPattern (pattern);

        if ( description == null ) {
           // Falls back to the pattern argument as passed, before it was cut and upper-cased.
           this.description = pattern;
        }else{
           this.description = description;
        }
    }

    public boolean accept ( File f ) {

        if ( f == null ) { return false; }
        // Directories always pass so a chooser can still be navigated through them.
        if ( f.isDirectory () ) { return true; }

        String name = f.getName ();
        int idx = name.lastIndexOf (".");
        // we do not compare the complete FileName
        if ( idx != -1 ) {
             // The suffix keeps its dot, as the stored pattern does, so "notes.Txt" gives ".TXT"
             // and matches the pattern "*.txt".
             String postFix = name.substring (idx).toUpperCase ();

             if ( pattern.equals (postFix) ) {
                  return true;
             }
        }

        return false;
    }

    public String getDescription () {
        return description;
    }

    private String checkPattern ( String p ) {
        if ( p == null ) {
             throw new NullPointerException ("File filter requires a pattern");
        }
        // "*.tar.gz" keeps only ".gz"; a pattern without a dot is kept whole.
        int start = p.lastIndexOf (".");
        if ( start != -1 ) {
             p = p.substring ( start );
        }

        p = p.toUpperCase ();
        return p;
    }

    public String getExtention () { return pattern; }
}
