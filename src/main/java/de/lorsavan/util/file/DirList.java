/*
 * Holds the set of directories below a root, descending into subdirectories while recursion is on.
 * The set is rebuilt from disk whenever the root or the flag changes or refresh is called. The
 * root itself is never included, and a null or non-directory root gives an empty set.
 */
package de.lorsavan.util.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Iterator;

public class DirList {
    
    private HashSet<File> list;
    private File path;
    private Boolean recursive;
    
    public DirList() {
        this(null, true);
    }
    
    public DirList(File p_path) {
        this(p_path, true);
    }
    
    public DirList(File p_path, Boolean p_recursive) {
        this.list = new HashSet<File>();
        this.path = p_path;
        this.recursive = p_recursive;
        buildList(this.path);
    }
    
    public void setConf(File p_path, Boolean p_recursive) {
        this.path = p_path;
        this.recursive = p_recursive;
        
        this.list.clear();
        buildList(this.path);
    }

    public void setConf(File set_path) {
        this.path = set_path;
        
        this.list.clear();
        buildList(this.path);
    }
    
    public void setConf(Boolean set_recursive) {
        this.recursive = set_recursive;
        
        this.list.clear();
        buildList(this.path);
    }
    
    public File getPath() {
        return this.path;
    }
    
    public boolean getRecursive() {
        return this.recursive;
    }
    
    public Iterator<File> getIterator() {
        return this.list.iterator();
    }
    
    public int getSize() {
        return this.list.size();
    }
    
    public void alterRecursive() {
        this.recursive = !this.recursive;
        
        this.list.clear();
        buildList(this.path);
    }
    
    /**
     * File equality compares path strings, so a relative File does not match an entry listed under
     * an absolute root, even if both name the same directory.
     */
    public boolean contains(File p_dir) {
        return this.list.contains(p_dir);
    }
    
    public boolean isEmpty() {
        return this.list.isEmpty();
    }
    
    public void refresh() {
        this.list.clear();
        buildList(this.path);
    }
    
    /**
     * A snapshot, unlike getIterator, whose iterator walks the live set and can fail if the set is
     * rebuilt during iteration.
     */
    public File[] toArray() {
        return this.list.toArray(new File[0]);
    }
    
    private void buildList(File p_path) {
        if (p_path != null && p_path.isDirectory()) {
            File[] files = p_path.listFiles();
            if (files == null) {
                // Throws out of the constructor, setConf or refresh, leaving the set partly
                // filled; the catch below handles only NullPointerException.
                throw new UncheckedIOException(new IOException("cannot list directory: " + p_path));
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    this.list.add(file);
                    if (this.recursive) {
                        try {
                            buildList(file);
                        } catch(NullPointerException e) {}
                    }
                }
            }
        }
    }
}
