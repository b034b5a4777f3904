/*
 * Downloads a URL into a temporary file beside the target and then moves it over the target in one
 * step, so the target never holds a partial download. download starts dl_load, which on failure
 * sleeps and calls itself with a higher attempt count. The temp file survives between attempts,
 * and each new attempt appends to it after skipping as many bytes of the new stream as the file
 * already holds.
 */
package de.lorsavan.util.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DLFile {
    
    private URL dl_source;
    private File dl_file;
    /**
     * Kept across attempts and across calls, so a partial file from a failed download is resumed.
     * A successful move removes it, and the next download then starts a fresh one.
     */
    private File dl_temp;
    private Proxy dl_proxy;
    private int retry;
    private int delay;
    private int size_buf;
    
    public DLFile(URL p_dl_source, File p_dl_file) {
        this(p_dl_source, p_dl_file, 3);
    }
    
    public DLFile(URL p_dl_source, File p_dl_file, int p_retry) {
    	this.dl_source = p_dl_source;
    	this.dl_file = p_dl_file;
        this.dl_temp = null;
        this.dl_proxy = Proxy.NO_PROXY;
        this.retry = p_retry;
        // Milliseconds; setDelay takes seconds.
        this.delay = 10000;
        this.size_buf = 1024;
    }
    
    public void setSource(URL p_dl_source) {
        this.dl_source = p_dl_source;
    }
    
    public void setDlfile(File p_dl_file) {
        this.dl_file = p_dl_file;
    }
    
    public void setProxy(Proxy p_dl_proxy) {
        this.dl_proxy = p_dl_proxy;
    }
    
    public void setRetry(int p_retry) {
        this.retry = p_retry;
    }
    
    public void setDelay(int p_delay) {
        this.delay = p_delay*1000;
    }
    
    public void setBufferSize(int p_size_buf) {
        this.size_buf = p_size_buf;
    }
    
    /**
     * Download dl_source to dl_file
     * 
     * When failed, retries up to retry times, waiting delay*(1,2,3,...) before each attempt.
     * @return True, if successful
     */
    public boolean download() {
        return dl_load(0);
    }
    
    /**
     * Downloads the file
     * @param p_count_retry
     * @return True, if successful
     */
    private boolean dl_load(int p_count_retry) {
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        byte[] data = new byte[size_buf];
        int read_length = 0;
        
        Boolean status_ok = true;
        Boolean file_ok = true;
        
        long skip_length = 0;
        
        int count_retry = p_count_retry;
        
        try {
            // createTempFile rejects a prefix shorter than three characters, so a target name that
            // short fails every attempt.
            if (dl_temp == null || !dl_temp.exists()) {
                dl_temp = File.createTempFile(this.dl_file.getName(), null, this.dl_file.getAbsoluteFile().getParentFile());
            }
            
            bis = new BufferedInputStream(dl_source.openConnection(dl_proxy).getInputStream(), size_buf);
            fos = new FileOutputStream(dl_temp, true);
            bos = new BufferedOutputStream(fos, size_buf);
            
        // resume download:
            // skip already downloaded data, a skip may skip fewer bytes than asked
            skip_length = fos.getChannel().position();
            while (skip_length > 0) {
                long skipped = bis.skip(skip_length);
                // skip may return 0 before the end, so one byte is read to make progress. Ending
                // before the kept length fails the attempt.
                if (skipped <= 0) {
                    if (bis.read() == -1) throw new EOFException();
                    skipped = 1;
                }
                skip_length -= skipped;
            }
        
        // download file
            while ((read_length = bis.read(data, 0, size_buf)) != -1) {
                bos.write(data, 0, read_length);
            }
        } catch (Exception e) {
            status_ok = false;
        } finally {
            if (bos != null) try { bos.close(); } catch (IOException e) {}
            if (fos != null) try { fos.close(); } catch (IOException e) {}
            if (bis != null) try { bis.close(); } catch (IOException e) {}
            data = null;
        }
        
        if (status_ok) {
            // the temp file lies beside dl_file, so one atomic move replaces it
            try {
                Files.move(dl_temp.toPath(), this.dl_file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                file_ok = false;
            }
        }
        
        if (status_ok && file_ok) {
            return true;
        } else if (count_retry < this.retry) {
            count_retry++;
            try {
                // With the defaults, attempts 2, 3 and 4 start after 10, 20 and 30 seconds; retry
                // 3 allows four attempts in all.
                Thread.sleep(this.delay*count_retry);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops retrying.
                Thread.currentThread().interrupt();
                return false;
            }
            return dl_load(count_retry);
        }
        
        return false;
    }
}
