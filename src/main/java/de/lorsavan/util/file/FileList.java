/*
 * Holds the set of regular files below a root, optionally only those whose names end with a dot
 * and a given extension. When recursion is on, it descends into every entry that is not a regular
 * file. Any change of root, recursion or extension, and any refresh, clears the set and rebuilds
 * it from disk.
 */
package de.lorsavan.util.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Iterator;

public class FileList {
    
    private HashSet<File> list;
    private File path;
    private Boolean recursive;
    /**
     * Compared case-sensitively and without the dot: "txt" matches "a.txt" but not "a.TXT", and
     * null accepts every file.
     */
    private String extension;
    
    public FileList() {
        this(null, true, null);
    }
    
    public FileList(File p_path) {
        this(p_path, true, null);
    }
    
    public FileList(File p_path, Boolean p_recursive) {
        this(p_path, p_recursive, null);
    }
    
    public FileList(File p_path, String p_extension) {
        this(p_path, true, p_extension);
    }
    
    public FileList(File p_path, Boolean p_recursive, String p_extension) {
        this.list = new HashSet<File>();
        this.path = p_path;
        this.recursive = p_recursive;
        this.extension = p_extension;
        buildList(this.path);
    }
    
    public void setConf(File p_path, Boolean p_recursive, String p_extension) {
        this.path = p_path;
        this.recursive = p_recursive;
        this.extension = p_extension;
        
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
    
    /**
     * Java cannot choose among the one-argument setConf overloads for a bare null, so a caller
     * clearing the filter must cast null to String.
     */
    public void setConf(String set_extension) {
        this.extension = set_extension;
        
        this.list.clear();
        buildList(this.path);
    }
    
    public File getPath() {
        return this.path;
    }
    
    public boolean getRecursive() {
        return this.recursive;
    }
    
    public String getExtension() {
        return this.extension;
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
     * As in DirList, matching is by path string, so the queried File must be built from the same
     * kind of root path as the listed entries.
     */
    public boolean contains(File p_file) {
        return this.list.contains(p_file);
    }
    
    public boolean isEmpty() {
        return this.list.isEmpty();
    }
    
    public void refresh() {
        this.list.clear();
        buildList(this.path);
    }
    
    public File[] toArray() {
        return this.list.toArray(new File[0]);
    }
    
    private void buildList(File p_path) {
        if (p_path != null && p_path.isDirectory()) {
            File[] files = p_path.listFiles();
            if (files == null) {
                // Throws out of the constructor, setConf or refresh, leaving the set partly
                // filled, since the catch below handles only NullPointerException.
                throw new UncheckedIOException(new IOException("cannot list directory: " + p_path));
            }
            for (File file : files) {
                if (file.isFile()) {
                    if (((this.extension != null && file.getName().endsWith("."+this.extension))
                            || this.extension == null)) {
                        this.list.add(file);
                    }
                } else if (this.recursive) {
                    try {
                        buildList(file);
                    } catch(NullPointerException e) {}
                }
            }
        }
    }
}
